/*
 * Feeds a sticky-header list from a fixed array of meals. Rows and headers each reuse recycled
 * views through a holder stored in the view's tag. getHeaderId groups meals by their day, and each
 * header shows the label of the meal at the position it is drawn for. Equal header ids only merge
 * when the meals are adjacent, so the array should be ordered by day.
 */
package com.peldeno.neolife.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.peldeno.neolife.R;
import com.peldeno.neolife.models.DailyDietMeal;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Daily diet adapter: the meals in the given order, under one sticky header per day. The header
 * shows the meal's label, which holds the day and the day's total calories.
 */
public class DailyDietAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    /**
     * getCount reads its length, so a null array fails on the first layout.
     */
    private DailyDietMeal[] meals;
    /**
     * Kept for looking up the kcal string on each bind.
     */
    private Context context;
    private LayoutInflater inflater;

    class ViewHolder {

        TextView time;
        TextView name;
        TextView calories;
        TextView comments;
    }

    class HeaderViewHolder {

        TextView text;
    }

    /**
     * Constructor
     */
    public DailyDietAdapter(Context context, DailyDietMeal[] meals) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.meals = meals;
    }

    @Override
    public int getCount() {
        return meals.length;
    }

    @Override
    public Object getItem(int position) {
        return meals[position];
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id because the array is never changed here.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated against the parent without attaching it, so the row's XML layout params
            // apply.
            convertView = inflater.inflate(R.layout.item_daily_diet_meal, parent, false);

            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.calories = (TextView) convertView.findViewById(R.id.calories);
            holder.comments = (TextView) convertView.findViewById(R.id.comments);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Rows are recycled, so every field is set on each bind, empty when the meal lacks it.
        DailyDietMeal meal = meals[position];
        holder.time.setText(meal.getMealTime() != null ? meal.getMealTime() : "");
        holder.name.setText(meal.getMealName() != null ? meal.getMealName() : "");
        // The calorie value is followed by a space and the kcal string; a null value leaves the
        // cell empty.
        holder.calories.setText(meal.getMealCalories() != null
                ? meal.getMealCalories() + " " + context.getResources().getString(R.string.kcal) : "");
        // Empty or null comments hide the view, so rows without comments take no space.
        if (meal.getMealComments() != null && meal.getMealComments().length() > 0) {
            holder.comments.setText(meal.getMealComments());
            holder.comments.setVisibility(View.VISIBLE);
        } else {
            holder.comments.setText("");
            holder.comments.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = inflater.inflate(R.layout.header_daily_diet, parent, false);
            holder.text = (TextView) convertView.findViewById(R.id.text);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        holder.text.setText(meals[position].getLabel() != null ? meals[position].getLabel() : "");

        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // Meals of one day share a header.
        return meals[position].getDay();
    }
}
