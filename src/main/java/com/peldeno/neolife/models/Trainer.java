/*
 * Builds a serializable trainer profile from a JSON object and exposes its values through getters.
 * There are no setters, so nothing can change a field after construction. Each key is optional,
 * and the key names must match exactly.
 */
package com.peldeno.neolife.models;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Trainer implements Serializable {

    int trainerID;
    String trainerName;
    String trainerEmail;
    String phone;
    String gender;
    String dateBirth;
    String certificates;
    String education;
    String specialities;
    String role;
    String image;

    /**
     * Each of the eleven keys is copied only if present. An absent key leaves its field null, or 0
     * for trainerID. If trainerID exists but is not numeric, getInt throws JSONException,
     * construction stops, and the exception reaches the caller. A differently cased key is not
     * matched by has, so that field is simply left unset.
     */
    public Trainer(JSONObject jo) throws JSONException {
        if(jo.has("trainerID")) trainerID = jo.getInt("trainerID");
        if(jo.has("trainerName")) trainerName = jo.getString("trainerName");
        if(jo.has("trainerEmail")) trainerEmail = jo.getString("trainerEmail");
        if(jo.has("phone")) phone = jo.getString("phone");
        if(jo.has("gender")) gender = jo.getString("gender");
        if(jo.has("dateBirth")) dateBirth = jo.getString("dateBirth");
        if(jo.has("certificates")) certificates = jo.getString("certificates");
        if(jo.has("education")) education = jo.getString("education");
        if(jo.has("specialities")) specialities = jo.getString("specialities");
        if(jo.has("role")) role = jo.getString("role");
        if(jo.has("image")) image = jo.getString("image");
    }

    public int getTrainerID() {
        return trainerID;
    }

    public String getTrainerName() {
        return trainerName;
    }

    public String getTrainerEmail() {
        return trainerEmail;
    }

    public String getPhone() {
        return phone;
    }

    public String getGender() {
        return gender;
    }

    public String getDateBirth() {
        return dateBirth;
    }

    public String getCertificates() {
        return certificates;
    }

    public String getEducation() {
        return education;
    }

    public String getSpecialities() {
        return specialities;
    }

    public String getRole() {
        return role;
    }

    public String getImage() {
        return image;
    }
}
