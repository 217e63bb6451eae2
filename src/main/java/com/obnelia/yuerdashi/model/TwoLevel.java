/*
 * Plain holder for one hospital entry: hospital name, address, subject text and a float distance,
 * each accessor reading or writing its field directly with no checks.
 */
package com.obnelia.yuerdashi.model;

public class TwoLevel {
    private String hospital;
    private String addrress;
    /**
     * Kept as a float with no unit recorded here; it is 0 until setDistance is called.
     */
    private float distance;
    private String subject;

    public String getHospital() {
        return hospital;
    }

    public void setHospital(String hospital) {
        this.hospital = hospital;
    }

    public String getAddrress() {
        return addrress;
    }

    public void setAddrress(String addrress) {
        this.addrress = addrress;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }
}
