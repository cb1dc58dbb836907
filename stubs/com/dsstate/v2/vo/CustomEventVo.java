/*
 * toString joins the four fields with commas, the form DsStateV2API records.
 */
package com.dsstate.v2.vo;

/** Stand-in for the dsstate statistics SDK's custom event record. */
public class CustomEventVo {
    public String eventId;
    public String eventParam;
    public String eventParamValue;
    public String extStr1;

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setEventParam(String eventParam) {
        this.eventParam = eventParam;
    }

    public void setEventParamValue(String eventParamValue) {
        this.eventParamValue = eventParamValue;
    }

    public void setExtStr1(String extStr1) {
        this.extStr1 = extStr1;
    }

    @Override
    public String toString() {
        return eventId + "," + eventParam + "," + eventParamValue + "," + extStr1;
    }
}
