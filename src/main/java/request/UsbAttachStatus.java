package request;

/** Outcome of an attach or detach request for one device, as the VHCI reports it. */
public enum UsbAttachStatus {
    ATTACHING,
    ATTACHED,
    ATTACH_ERROR,
    DETACHING,
    DETACHED,
    DETACH_ERROR
}
