/*
 * One exercise entry in a day's workout plan, created in one of three ways: from server JSON, from
 * a chosen Workout with a day and order, or as a placeholder for an empty day. dayAndPosition has
 * the form "day~~~NN" and is derived from day and orderNo. Ids of 99999 and above are treated as
 * placeholders, whose position is 0. toJson turns an entry back into the server's field names, and
 * equals compares id, order, day, name and creation time. alpha and timeOfDrop are only stored and
 * read back here.
 */
package com.peldeno.neolife.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkoutDetails implements Parcelable, Cloneable {

    /**
     * Starts fully opaque and changes only through setAlpha.
     */
    float alpha = 1.0f;
    int id;
    int orderNo;
    int day;
    String dayAndPosition;

    String type;
    String typeId;
    String listId;
    String name;
    String tag;
    int sets;
    int times;
    String weight;
    String duration;
    String timeBetweenSets;
    String timeBetweenWorkouts;
    String comments;
    long timeOfDrop;
    long creationTime;

    /**
     * Placeholder entry for a day without workouts.
     * Its id is "99999" followed by the day number.
     */
    public WorkoutDetails(int day){
        // For day 3 the string is "999993", so the id is 999993, above the 99999 limit that setDay
        // and toJson use to detect placeholders. A negative day gives "99999-1", and a day of
        // 10000 or more overflows int; both make parseInt throw NumberFormatException.
        id = Integer.parseInt("99999" + day);
        orderNo = 1;
        this.day = day;
        // Position "0" sorts before every real entry's "01" or higher.
        dayAndPosition = day + "~~~0";
        creationTime = System.currentTimeMillis();
    }

    public WorkoutDetails(Workout w, int day, int order){
        // For orders below 1000 this id is negative; order 4 gives -996. That keeps it below
        // 99999, so setDay treats the entry as real and toJson sends an empty workoutID.
        id = order - 1000;
        orderNo = order;
        // type is not set here and stays null, while the text fields start as empty strings rather
        // than null.
        typeId = String.valueOf(w.getWorkoutTypeId());
        listId = String.valueOf(w.getId());
        name = w.getName();
        tag = w.getTag();
        sets = 0;
        times = 0;
        weight = "";
        duration = "";
        timeBetweenSets = "";
        timeBetweenWorkouts = "";
        comments = "";

        dayAndPosition = day + "~~~" + (order < 10 ? ("0" + order) : order);
        this.day = day;
        creationTime = System.currentTimeMillis();
    }


    /**
     * Missing keys leave ints at 0 and strings null. day and dayAndPosition are not in the JSON,
     * so the caller must set them, as WorkoutDay does with setDay and setDayAndPosition.
     */
    public WorkoutDetails(JSONObject detailsJo) throws JSONException {
        if(detailsJo.has("workoutID")) id = detailsJo.getInt("workoutID");
        if(detailsJo.has("workoutOrderNo")) orderNo = detailsJo.getInt("workoutOrderNo");
        if(detailsJo.has("workoutType")) type = detailsJo.getString("workoutType");
        if(detailsJo.has("workoutTypeID")) typeId = detailsJo.getString("workoutTypeID");
        if(detailsJo.has("workoutListID")) listId = detailsJo.getString("workoutListID");
        if(detailsJo.has("workoutName")) name = detailsJo.getString("workoutName");
        if(detailsJo.has("workoutTag")) tag = detailsJo.getString("workoutTag");
        if(detailsJo.has("workoutSets")) sets = detailsJo.getInt("workoutSets");
        if(detailsJo.has("workoutTimes")) times = detailsJo.getInt("workoutTimes");
        if(detailsJo.has("workoutWeight")) weight = detailsJo.getString("workoutWeight");
        if(detailsJo.has("workoutDuration")) duration = detailsJo.getString("workoutDuration");
        if(detailsJo.has("workoutTimeBetweenSets")) timeBetweenSets = detailsJo.getString("workoutTimeBetweenSets");
        if(detailsJo.has("workoutTimeBetweenWorkouts")) timeBetweenWorkouts = detailsJo.getString("workoutTimeBetweenWorkouts");
        if(detailsJo.has("workoutComments")) comments = detailsJo.getString("workoutComments");
        // creationTime is part of equals, so two objects parsed from the same JSON in different
        // milliseconds are not equal.
        creationTime = System.currentTimeMillis();
    }

    /**
     * Turns this entry into a placeholder for its current day, with the same id and position the
     * placeholder constructor gives. Text fields become null rather than "". type, alpha, day and
     * creationTime keep their values, so day must already be correct.
     */
    public void toEmptyObj() {
        id = Integer.parseInt("99999" + day);
        orderNo = 1;
        dayAndPosition = day + "~~~0";
        typeId = null;
        listId = null;
        name= null;
        tag = null;
        sets = 0;
        times = 0;
        weight = null;
        duration = null;
        timeBetweenSets = null;
        timeBetweenWorkouts = null;
        comments = null;
        timeOfDrop = 0;
    }

    public int getId() {
        return id;
    }

    public int getOrderNo() {
        return orderNo;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getTag() {
        return tag;
    }

    public int getSets() {
        return sets;
    }

    public int getTimes() {
        return times;
    }

    public String getWeight() {
        return weight;
    }

    public String getDuration() {
        return duration;
    }

    public String getTimeBetweenSets() {
        return timeBetweenSets;
    }

    public String getTimeBetweenWorkouts() {
        return timeBetweenWorkouts;
    }

    public String getComments() {
        return comments;
    }

    public String getDayAndPosition() {
        return dayAndPosition;
    }

    public void setDayAndPosition(String dayAndPosition) {
        this.dayAndPosition = dayAndPosition;
    }

    public int getDay() {
        return day;
    }

    /**
     * For ids below 99999, day 2 and order 5 give "2~~~05"; for larger ids the result is "2~~~0".
     * setOrderNo and setId do not refresh this string, so call setDay again after changing them.
     */
    public void setDay(int day) {
        this.day = day;
        this.dayAndPosition = day + "~~~" + (id < 99999 ? (orderNo < 10 ? ("0" + orderNo) : orderNo) : 0);
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public void setSets(int sets) {
        this.sets = sets;
    }

    public void setTimes(int times) {
        this.times = times;
    }

    public void setWeight(String weight) {

        this.weight = weight;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setTimeBetweenSets(String timeBetweenSets) {
        this.timeBetweenSets = timeBetweenSets;
    }

    public void setTimeBetweenWorkouts(String timeBetweenWorkouts) {
        this.timeBetweenWorkouts = timeBetweenWorkouts;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    /**
     * Does not update dayAndPosition; setDay recomputes it.
     */
    public void setOrderNo(int orderNo) {
        this.orderNo = orderNo;
    }


    public void setId(int id) {
        this.id = id;
    }

    public long getTimeOfDrop() {
        return timeOfDrop;
    }

    public void setTimeOfDrop(long timeOfDrop) {
        this.timeOfDrop = timeOfDrop;
    }

    public long getCreationTime() {
        return creationTime;
    }

    /**
     * With newProgram true, workoutID is omitted entirely. Otherwise it is sent only for ids below
     * 99999: a non-negative id as text, and a negative one as "". A placeholder such as 999993
     * never sends an id. workoutName is always sent empty, type and tag are not sent, and null
     * strings become "".
     */
    public JSONObject toJson(boolean newProgram) throws JSONException {
        JSONObject jo = new JSONObject();

        if(!newProgram){
            if(id < 99999) jo.put("workoutID", id > -1 ? String.valueOf(id) : "");
        }
        jo.put("workoutOrderNo", orderNo);
        jo.put("workoutTypeID", typeId != null ? typeId : "");
        jo.put("workoutListID", listId != null ? listId : "");
        jo.put("workoutName", "");
        jo.put("workoutSets", sets);
        jo.put("workoutTimes", times);
        jo.put("workoutWeight", weight != null ? weight : "");
        jo.put("workoutDuration", duration != null ? duration : "");
        jo.put("workoutTimeBetweenSets", timeBetweenSets != null ? timeBetweenSets : "");
        jo.put("workoutTimeBetweenWorkouts", timeBetweenWorkouts != null ? timeBetweenWorkouts : "");
        jo.put("workoutComments", comments != null ? comments : "");

        return jo;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {}

    @Override
    public boolean equals(Object v) {
        // Both names must be non-null, so an entry whose name is null never equals anything,
        // itself included. Placeholders are an example, since their name stays null.
        return v instanceof WorkoutDetails && ((WorkoutDetails) v).getId() == id &&
                ((WorkoutDetails) v).getOrderNo() == orderNo &&
                ((WorkoutDetails) v).getDay() == day &&
                ((WorkoutDetails) v).getName() != null && name != null && ((WorkoutDetails) v).getName().equals(name) &&
                ((WorkoutDetails) v).getCreationTime() == creationTime;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

}
