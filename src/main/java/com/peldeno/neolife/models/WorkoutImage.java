/*
 * Derives three asset paths from one workout tag using fixed folder, suffix and extension rules.
 * For example, tag "squat" gives "thumbs/squat_thumb.jpg", "workouts/squat.gif" and
 * "muscles/squat_muscle.png". A null tag yields paths containing "null".
 */
package com.peldeno.neolife.models;

public class WorkoutImage {

    String thumb;
    String workout;
    String muscle;
    String tag;

    public WorkoutImage(String tag){
        this.thumb = "thumbs/" + tag + "_thumb.jpg";
        this.workout = "workouts/" + tag + ".gif";
        this.muscle = "muscles/" + tag + "_muscle.png";
        this.tag = tag;
    }

    public String getThumb() {
        return thumb;
    }

    public String getWorkout() {
        return workout;
    }

    public String getMuscle() {
        return muscle;
    }

    public String getTag() {
        return tag;
    }
}
