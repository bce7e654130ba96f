// Stand-in for the consent SDK's Consent class: a small working replacement written for this
// project's build, not the vendor's code. It carries the zone and the status of one answer.
package com.ralrero.consent;

public class Consent {

    public enum ShouldShow { TRUE, FALSE, UNKNOWN }

    public enum Zone { UNKNOWN, NONE, GDPR, CCPA }

    public enum Status { UNKNOWN, PERSONALIZED, NON_PERSONALIZED, PARTLY_PERSONALIZED }

    private final Zone zone;
    private final Status status;

    public Consent(Zone zone, Status status) {
        this.zone = zone;
        this.status = status;
    }
}
