package com.scanner.scannersdk.callback;

/**
 * Stand-in for the scanner SDK's message (see com.scanner.scannersdk.MainScannerSdk): type 101
 * carries a read, its bytes in s.
 */
public class SdkMessage {

    public int type;
    public byte[] s;

    public SdkMessage(int type, byte[] s) {
        this.type = type;
        this.s = s;
    }
}
