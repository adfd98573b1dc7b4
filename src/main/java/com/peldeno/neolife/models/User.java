/*
 * Holds a member's profile as strings. It is filled either from a server JSON object or from
 * individual values passed to the long constructor, which also takes a locally stored image path.
 * In both paths the reserved schedule ids end up as a string array. The long constructor splits
 * them from a comma-separated string, and the JSON constructor copies them from a JSON array. Only
 * the key and the local image can be changed after construction; every other value is read through
 * getters.
 */
package com.peldeno.neolife.models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class User {

    String key;
    String displayName;
    String branchID;
    String gender;
    String email;
    String phone;
    String dateBirth;
    String weight;
    String height;
    String image;
    String fatIndex;
    String bioAge;
    String disabilities;
    String healthPb;
    String interests;
    String pushChannelIOS;
    String pushChannelAndroid;
    String authorized;
    /**
     * Stays null when built from JSON without this key. The long constructor always sets it,
     * unless split throws first.
     */
    String[] reservedScheduleIDList;
    /**
     * Only the long constructor and setLocalImage set this. The JSON constructor never fills it,
     * so it is null after parsing until set.
     */
    String localImage;

    //with local image
    public User(String key, String displayName, String branchID, String gender, String email, String phone,
                String dateBirth, String weight, String height, String image, String fatIndex, String bioAge,
                String disabilities, String healthPb, String interests, String pushChannelIOS, String pushChannelAndroid,
                String authorized, String reservedScheduleIDList, String localImage){
        // Every argument is stored exactly as given, with no checks or trimming. The schedule id
        // list is the only value that gets converted.
        this.key = key;
        this.displayName = displayName;
        this.branchID = branchID;
        this.gender = gender;
        this.email = email;
        this.phone = phone;
        this.dateBirth = dateBirth;
        this.weight = weight;
        this.height = height;
        this.image = image;
        this.fatIndex = fatIndex;
        this.bioAge = bioAge;
        this.disabilities = disabilities;
        this.healthPb = healthPb;
        this.interests = interests;
        this.pushChannelIOS = pushChannelIOS;
        this.pushChannelAndroid = pushChannelAndroid;
        this.authorized = authorized;
        // A null argument makes split throw NullPointerException. For example, "12,15,20" gives
        // {"12","15","20"}. An empty string gives one empty element {""}, not an empty array.
        // Trailing empty pieces are dropped, so "12,15," gives {"12","15"}.
        this.reservedScheduleIDList = reservedScheduleIDList.split(",");
        this.localImage = localImage;
    }

    /**
     * Absent keys leave their fields null; localImage is never read here.
     */
    public User(JSONObject userJo) throws JSONException {
        if(userJo.has("key")) key = userJo.getString("key");
        if(userJo.has("displayName")) displayName = userJo.getString("displayName");
        if(userJo.has("branchID")) branchID = userJo.getString("branchID");
        if(userJo.has("gender")) gender = userJo.getString("gender");
        if(userJo.has("email")) email = userJo.getString("email");
        if(userJo.has("phone")) phone = userJo.getString("phone");
        if(userJo.has("dateBirth")) dateBirth = userJo.getString("dateBirth");
        if(userJo.has("weight")) weight = userJo.getString("weight");
        if(userJo.has("height")) height = userJo.getString("height");
        if(userJo.has("image")) image = userJo.getString("image");
        if(userJo.has("fatIndex")) fatIndex = userJo.getString("fatIndex");
        if(userJo.has("bioAge")) bioAge = userJo.getString("bioAge");
        if(userJo.has("disabilities")) disabilities = userJo.getString("disabilities");
        // The health value is read from the lower-case key "healthpb", so a payload using
        // "healthPb" leaves this field null.
        if(userJo.has("healthpb")) healthPb = userJo.getString("healthpb");
        if(userJo.has("interests")) interests = userJo.getString("interests");
        if(userJo.has("pushChannelIOS")) pushChannelIOS = userJo.getString("pushChannelIOS");
        if(userJo.has("pushChannelAndroid")) pushChannelAndroid = userJo.getString("pushChannelAndroid");
        if(userJo.has("authorized")) authorized = userJo.getString("authorized");

        // Copying by position keeps the server's order and duplicates. An empty JSON array gives a
        // zero-length array. A value that is not an array makes getJSONArray throw JSONException.
        if(userJo.has("reservedScheduleIDList")) {
            JSONArray resSchList = userJo.getJSONArray("reservedScheduleIDList");
            reservedScheduleIDList = new String[resSchList.length()];
            for(int i=0; i<resSchList.length(); i++){
                String id = resSchList.getString(i);
                reservedScheduleIDList[i] = id;
            }
        }

    }


    public String getKey() {
        return key;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getBranchID() {
        return branchID;
    }

    public String getGender() {
        return gender;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getDateBirth() {
        return dateBirth;
    }

    public String getWeight() {
        return weight;
    }

    public String getHeight() {
        return height;
    }

    public String getImage() {
        return image;
    }

    public String getFatIndex() {
        return fatIndex;
    }

    public String getBioAge() {
        return bioAge;
    }

    public String getDisabilities() {
        return disabilities;
    }

    public String getHealthPb() {
        return healthPb;
    }

    public String getInterests() {
        return interests;
    }

    public String getPushChannelIOS() {
        return pushChannelIOS;
    }

    public String getPushChannelAndroid() {
        return pushChannelAndroid;
    }

    public String getAuthorized() {
        return authorized;
    }

    /**
     * Returns the internal array itself, so a caller writing to its elements changes this User's
     * list.
     */
    public String[] getReservedScheduleIDList() {
        return reservedScheduleIDList;
    }

    public String getLocalImage() {
        return localImage;
    }

    /**
     * The key is the only JSON-sourced field that can be replaced after construction.
     */
    public void setKey(String key) {
        this.key = key;
    }

    public void setLocalImage(String localImage) {
        this.localImage = localImage;
    }
}
