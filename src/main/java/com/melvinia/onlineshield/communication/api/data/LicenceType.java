package com.melvinia.onlineshield.communication.api.data;

/**
 * Kind of licence, from the server's license_type number.
 */
public enum LicenceType {
    TRIAL,
    PREMIUM,
    COVERMOUNT_FLAT,
    COVERMOUNT_LIMITED;

    /**
     * 1 trial, 2 premium, 3 covermount flat, 4 covermount limited. Any other number, including
     * the 0 of a missing field, gives TRIAL, so callers always get a type.
     */
    public static LicenceType fromStatus(int status) {
        switch (status) {
            case 2:
                return PREMIUM;
            case 3:
                return COVERMOUNT_FLAT;
            case 4:
                return COVERMOUNT_LIMITED;
            case 1:
            default:
                return TRIAL;
        }
    }
}
