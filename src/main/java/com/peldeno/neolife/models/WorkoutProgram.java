/*
 * Describes a workout program by id, name, creator, last editor and date added. It is built either
 * from server JSON or from explicit values, and every field has a setter. Identity rests on the
 * program id alone: equals and hashCode both use only programID. Two programs with the same id but
 * different names therefore count as one in sets and maps.
 */
package com.peldeno.neolife.models;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkoutProgram  {

    int programID;
    String programName;
    String programCreatedBy;
    String programLastUpdatedBy;
    String programDateAdded;

    /**
     * Absent keys leave the strings null and programID at 0. Several programs parsed without an id
     * therefore all compare equal to each other. A non-numeric programID makes getInt throw
     * JSONException.
     */
    public WorkoutProgram(JSONObject programJo) throws JSONException {

        if (programJo.has("programID")) programID = programJo.getInt("programID");
        if (programJo.has("programName")) programName = programJo.getString("programName");
        if (programJo.has("programCreatedBy")) programCreatedBy = programJo.getString("programCreatedBy");
        if (programJo.has("programLastUpdatedBy")) programLastUpdatedBy = programJo.getString("programLastUpdatedBy");
        if (programJo.has("programDateAdded")) programDateAdded = programJo.getString("programDateAdded");

    }

    public WorkoutProgram(int programID, String programName, String programCreatedBy, String programLastUpdatedBy, String programDateAdded) {
        this.programID = programID;
        this.programName = programName;
        this.programCreatedBy = programCreatedBy;
        this.programLastUpdatedBy = programLastUpdatedBy;
        this.programDateAdded = programDateAdded;
    }


    public int getProgramID() {
        return programID;
    }

    /**
     * Changing the id of an object already held in a HashSet, or used as a HashMap key, changes
     * its hash, so lookups will no longer find it. Remove it from the collection before changing
     * the id.
     */
    public void setProgramID(int programID) {
        this.programID = programID;
    }

    public String getProgramName() {
        return programName;
    }

    public void setProgramName(String programName) {
        this.programName = programName;
    }

    public String getProgramCreatedBy() {
        return programCreatedBy;
    }

    public void setProgramCreatedBy(String programCreatedBy) {
        this.programCreatedBy = programCreatedBy;
    }

    public String getProgramLastUpdatedBy() {
        return programLastUpdatedBy;
    }

    public void setProgramLastUpdatedBy(String programLastUpdatedBy) {
        this.programLastUpdatedBy = programLastUpdatedBy;
    }

    public String getProgramDateAdded() {
        return programDateAdded;
    }

    public void setProgramDateAdded(String programDateAdded) {
        this.programDateAdded = programDateAdded;
    }

    @Override
    public boolean equals(Object v) {
        // Name, creator and dates play no part, so an edited copy still equals the original while
        // the ids match.
        return v instanceof WorkoutProgram && ((WorkoutProgram) v).getProgramID() == programID;
    }

    @Override
    public int hashCode() {
        // Returning the id directly keeps hashCode consistent with equals, since equal ids give
        // equal hashes.
        return programID;
    }
}
