/*
 * Holds one branch's contact details, coordinates, feature switches, social links, push channels,
 * subscription dates and opening hours. It can be built from positional values, where the feature
 * flags arrive as ints. It can also be built from a JSON object, where the flags arrive as
 * booleans. The *Int getters turn the module flags back into 1 or 0, the form the positional
 * constructor takes. Identity rests only on branchID, and equals and hashCode ignore every other
 * field.
 */
package com.peldeno.neolife.models;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Branch model with information from api branch_information.
 */
public class Branch implements Serializable {
    int branchID;
    String name;
    String address;
    String city;
    String country;
    String phone;
    String fax;
    String webpage;
    String email;
    /**
     * Coordinates are kept as the strings received; nothing in this class parses them into
     * numbers.
     */
    String latitude;
    String longitude;
    int templateID;
    /**
     * Feature switches. They are true only when the positional constructor got exactly 1, or when
     * the JSON held true or the string "true".
     */
    boolean promotionModule;
    boolean trainersModule;
    boolean facilities;
    boolean gallery;
    boolean contact;
    boolean map;
    boolean socialmedia;
    String facebookUrl;
    String twitterUrl;
    String youtubeUrl;
    String instagramUrl;
    String pushChannelIOS;
    String pushChannelAndroid;
    /**
     * Subscription dates stay as text exactly as given; no date parsing happens here.
     */
    String subscriptionStartDate;
    String subscriptionEndDate;
    /**
     * Only the positional constructor sets this. The JSON constructor reads no key for it, so a
     * branch built from JSON keeps false.
     */
    boolean isUsedByUser;
    String weekdaysOpen;
    String weekdaysClose;
    String saturdayOpen;
    String saturdayClose;
    String sundayOpen;
    String sundayClose;

    /**
     * Takes every field positionally, in the order the fields are declared. Each module flag and
     * isUsedByUser is an int that becomes true only for exactly 1, so 1 gives true while 0, 2 or
     * -1 all give false. Strings are stored as passed, including null.
     */
    public Branch(int id, String name, String address, String city,
                  String country, String phone, String fax, String webpage,
                  String email, String latitude, String longitude, int templateID,
                  int promotionModule, int trainersModule, int facilities, int gallery,
                  int contact, int map, int socialmedia, String facebookUrl,
                  String twitterUrl, String youtubeUrl, String instagramUrl,
                  String pushChannelIOS, String pushChannelAndroid,
                  String subscriptionStartDate, String subscriptionEndDate,
                  int isUsedByUser, String weekdaysOpen, String weekdaysClose,
                  String saturdayOpen, String saturdayClose, String sundayOpen,
                  String sundayClose) {
        this.branchID = id;
        this.name = name;
        this.address = address;
        this.city = city;
        this.country = country;
        this.phone = phone;
        this.fax = fax;
        this.webpage = webpage;
        this.email = email;
        this.latitude = latitude;
        this.longitude = longitude;
        this.templateID = templateID;
        this.promotionModule = promotionModule == 1;
        this.trainersModule = trainersModule == 1;
        this.facilities = facilities == 1;
        this.gallery = gallery == 1;
        this.contact = contact == 1;
        this.map = map == 1;
        this.socialmedia = socialmedia == 1;
        this.facebookUrl = facebookUrl;
        this.twitterUrl = twitterUrl;
        this.youtubeUrl = youtubeUrl;
        this.instagramUrl = instagramUrl;
        this.pushChannelIOS = pushChannelIOS;
        this.pushChannelAndroid = pushChannelAndroid;
        this.subscriptionStartDate = subscriptionStartDate;
        this.subscriptionEndDate = subscriptionEndDate;
        this.isUsedByUser = isUsedByUser == 1;
        this.weekdaysOpen = weekdaysOpen;
        this.weekdaysClose = weekdaysClose;
        this.saturdayOpen = saturdayOpen;
        this.saturdayClose = saturdayClose;
        this.sundayOpen = sundayOpen;
        this.sundayClose = sundayClose;
    }

    /**
     * Fills fields from a branch JSON object in which every key is optional. An absent key leaves
     * its field at the Java default of 0, false or null. A present key of the wrong type makes the
     * getter throw JSONException, which leaves this constructor, so no half-built branch is
     * returned.
     */
    public Branch(JSONObject branchJO) throws JSONException {
        if (branchJO.has("branchID")) {
            // getInt also accepts a numeric string, so "7" yields 7. A missing branchID leaves 0,
            // and all such branches then count as equal to one another.
            this.branchID = branchJO.getInt("branchID");
        }
        if (branchJO.has("name")) {
            this.name = branchJO.getString("name");
        }
        if (branchJO.has("address")) {
            this.address = branchJO.getString("address");
        }
        if (branchJO.has("city")) {
            this.city = branchJO.getString("city");
        }
        if (branchJO.has("country")) {
            this.country = branchJO.getString("country");
        }
        if (branchJO.has("phone")) {
            this.phone = branchJO.getString("phone");
        }
        if (branchJO.has("fax")) {
            this.fax = branchJO.getString("fax");
        }
        if (branchJO.has("webpage")) {
            this.webpage = branchJO.getString("webpage");
        }
        if (branchJO.has("email")) {
            this.email = branchJO.getString("email");
        }
        if (branchJO.has("latitude")) {
            this.latitude = branchJO.getString("latitude");
        }
        if (branchJO.has("longitude")) {
            this.longitude = branchJO.getString("longitude");
        }
        if (branchJO.has("templateID")) {
            this.templateID = branchJO.getInt("templateID");
        }
        // getBoolean accepts JSON true/false or the strings "true"/"false". A numeric 1 here
        // throws JSONException, unlike the positional constructor, which expects 1.
        if (branchJO.has("promotionModule")) {
            this.promotionModule = branchJO.getBoolean("promotionModule");
        }
        if (branchJO.has("trainersModule")) {
            this.trainersModule = branchJO.getBoolean("trainersModule");
        }
        if (branchJO.has("facilities")) {
            this.facilities = branchJO.getBoolean("facilities");
        }
        if (branchJO.has("gallery")) {
            this.gallery = branchJO.getBoolean("gallery");
        }
        if (branchJO.has("contact")) {
            this.contact = branchJO.getBoolean("contact");
        }
        if (branchJO.has("map")) {
            this.map = branchJO.getBoolean("map");
        }
        if (branchJO.has("socialmedia")) {
            this.socialmedia = branchJO.getBoolean("socialmedia");
        }
        if (branchJO.has("facebookUrl")) {
            this.facebookUrl = branchJO.getString("facebookUrl");
        }
        if (branchJO.has("twitterUrl")) {
            this.twitterUrl = branchJO.getString("twitterUrl");
        }
        if (branchJO.has("youtubeUrl")) {
            this.youtubeUrl = branchJO.getString("youtubeUrl");
        }
        if (branchJO.has("instagramUrl")) {
            this.instagramUrl = branchJO.getString("instagramUrl");
        }
        if (branchJO.has("pushChannelIOS")) {
            this.pushChannelIOS = branchJO.getString("pushChannelIOS");
        }
        if (branchJO.has("pushChannelAndroid")) {
            this.pushChannelAndroid = branchJO.getString("pushChannelAndroid");
        }
        if (branchJO.has("subscriptionStartDate")) {
            this.subscriptionStartDate = branchJO.getString("subscriptionStartDate");
        }
        if (branchJO.has("subscriptionEndDate")) {
            this.subscriptionEndDate = branchJO.getString("subscriptionEndDate");
        }
        // Unlike the earlier string fields, each opening-hour value missing from the JSON becomes
        // "" instead of null. Callers of the six hour getters therefore get an empty string for a
        // JSON-built branch that has no hours.
        if (branchJO.has("weekdaysOpen")) {
            this.weekdaysOpen = branchJO.getString("weekdaysOpen");
        } else {
            this.weekdaysOpen = "";
        }
        if (branchJO.has("weekdaysClose")) {
            this.weekdaysClose = branchJO.getString("weekdaysClose");
        } else {
            this.weekdaysClose = "";
        }
        if (branchJO.has("saturdayOpen")) {
            this.saturdayOpen = branchJO.getString("saturdayOpen");
        } else {
            this.saturdayOpen = "";
        }
        if (branchJO.has("saturdayClose")) {
            this.saturdayClose = branchJO.getString("saturdayClose");
        } else {
            this.saturdayClose = "";
        }
        if (branchJO.has("sundayOpen")) {
            this.sundayOpen = branchJO.getString("sundayOpen");
        } else {
            this.sundayOpen = "";
        }
        if (branchJO.has("sundayClose")) {
            this.sundayClose = branchJO.getString("sundayClose");
        } else {
            this.sundayClose = "";
        }
    }

    public int getBranchID() {
        return branchID;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getPhone() {
        return phone;
    }

    public String getFax() {
        return fax;
    }

    public String getWebpage() {
        return webpage;
    }

    public String getEmail() {
        return email;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public int getTemplateID() {
        return templateID;
    }

    public boolean isPromotionModule() {
        return promotionModule;
    }

    public boolean isTrainersModule() {
        return trainersModule;
    }

    public boolean isFacilities() {
        return facilities;
    }

    public boolean isGallery() {
        return gallery;
    }

    public boolean isContact() {
        return contact;
    }

    public boolean isMap() {
        return map;
    }

    public boolean isSocialmedia() {
        return socialmedia;
    }

    /**
     * Converts the flag back to the 1/0 form that the positional constructor reads, so true gives
     * 1 and false gives 0. The other six module flags have matching *Int getters.
     */
    public int isPromotionModuleInt() {
        return promotionModule ? 1 : 0;
    }

    public int isTrainersModuleInt() {
        return trainersModule ? 1 : 0;
    }

    public int isFacilitiesInt() {
        return facilities ? 1 : 0;
    }

    public int isGalleryInt() {
        return gallery ? 1 : 0;
    }

    public int isContactInt() {
        return contact ? 1 : 0;
    }

    public int isMapInt() {
        return map ? 1 : 0;
    }

    public int isSocialmediaInt() {
        return socialmedia ? 1 : 0;
    }

    public String getFacebookUrl() {
        return facebookUrl;
    }

    public String getTwitterUrl() {
        return twitterUrl;
    }

    public String getYoutubeUrl() {
        return youtubeUrl;
    }

    public String getInstagramUrl() {
        return instagramUrl;
    }

    public String getPushChannelIOS() {
        return pushChannelIOS;
    }

    public String getPushChannelAndroid() {
        return pushChannelAndroid;
    }

    public String getSubscriptionStartDate() {
        return subscriptionStartDate;
    }

    public String getSubscriptionEndDate() {
        return subscriptionEndDate;
    }

    public boolean isUsedByUser() {
        return isUsedByUser;
    }

    public String getWeekdaysOpen() {
        return weekdaysOpen;
    }

    public String getWeekdaysClose() {
        return weekdaysClose;
    }

    public String getSaturdayOpen() {
        return saturdayOpen;
    }

    public String getSaturdayClose() {
        return saturdayClose;
    }

    public String getSundayOpen() {
        return sundayOpen;
    }

    public String getSundayClose() {
        return sundayClose;
    }

    /**
     * Two objects are equal when both are Branch instances with the same branchID, whatever their
     * other fields hold. Null and other types fail the instanceof test and give false.
     */
    @Override
    public boolean equals(Object v) {
        return ((v instanceof Branch) && ((Branch) v).getBranchID() == this.branchID);
    }

    /**
     * Returns the ID itself, so equal branches share a hash and equals and hashCode stay
     * consistent in hash-based collections.
     */
    @Override
    public int hashCode() {
        return branchID;
    }
}
