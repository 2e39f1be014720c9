/*
 * Groups named integer constants in an interface; as interface fields they are implicitly public,
 * static and final, so code reads them directly.
 */
package com.galsario.usb.service;

// Constant USB identifier values
public interface UsbRequestCodes {
    int SUPPORTED_CLASS_A = 0x0bda;
    int SUPPORTED_CLASS_B = 0x8153;
    int SUPPORTED_CLASS_C = 0x046d;
    int SUPPORTED_CLASS_D = 0x044f;
    int SUPPORTED_CLASS_E = 0x088e;
    int SUPPORTED_CLASS_F = 0x0a12;
    int SUPPORTED_CLASS_G = 0x046a;
    int SUPPORTED_CLASS_H = 0x045e;
    int SUPPORTED_CLASS_I = 0x02fe;
    int SUPPORTED_CLASS_J = 0x02e6;
    int SUPPORTED_CLASS_K = 0x028e;
}
