/*
 * Binds a list of WorkoutDetails to rows of a sticky-header list, with one header per day taken
 * from the text before "~~~" in getDayAndPosition. In edit mode each row gets a remove button that
 * slides its content aside to expose a delete button, plus a drag handle that passes the row to
 * the listener and dims it. Only one row is open at a time: swipedView and swipedPosition record
 * it, and every close path puts them back to null and -1. Deletes and drags are not applied here
 * but reported through WorkoutAdapterListener, and when edit mode is off an open row is closed as
 * it is rebound.
 */
package com.peldeno.neolife.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.peldeno.neolife.R;
import com.peldeno.neolife.interfaces.AlertPositiveActionListener;
import com.peldeno.neolife.models.WorkoutDetails;
import com.peldeno.neolife.models.WorkoutImage;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Workout days adapter
 */
public class WorkoutDaysAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    /**
     * Rows are read straight from this list by position, so any change to it needs the list to be
     * redrawn before positions match again.
     */
    private List<WorkoutDetails> details;
    private Context context;
    private LayoutInflater inflater;

    /**
     * Read only while binding, so a change shows on rows as they are next drawn.
     */
    private boolean isEditable = false;
    /**
     * Position of the open row, or -1 when none is open; the click and touch handlers compare it
     * with their own position.
     */
    private int swipedPosition = -1;

    public void setEditable(boolean isEditable) {
        this.isEditable = isEditable;
    }

    /**
     * Content view of the open row; its parent also holds that row's delete button, which is found
     * by id when the row is closed.
     */
    private View swipedView;

    /**
     * Child views of a row, kept in the row's tag so a recycled row skips the findViewById calls.
     */
    class ViewHolder {

        LinearLayout content;
        ImageButton remove;
        ImageView image;
        TextView name;
        TextView param1;
        TextView param2;
        TextView param3;
        ImageView edit;
        ImageButton swap;
        Button delete;
    }

    class HeaderViewHolder {

        TextView text;
    }

    /**
     * Receives deletes and drag start and end; the constructor takes it and it is never replaced.
     */
    private final WorkoutAdapterListener listener;


    /**
     * Constructor
     */
    public WorkoutDaysAdapter(Context context, List<WorkoutDetails> details, WorkoutAdapterListener listener) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.details = details;
        this.listener = listener;
    }


    /**
     * deleteItem follows a tap on delete in the open row, dragItem follows a touch down on the
     * handle with the row's window y, and cancelDrag follows touch up.
     */
    public interface WorkoutAdapterListener {

        void deleteItem(WorkoutDetails details);

        void dragItem(int position, int y, View view, WorkoutDetails wd);

        void cancelDrag();
    }

    public View getSwipedView() {
        return swipedView;
    }

    @Override
    public int getCount() {
        return details.size();
    }

    @Override
    public Object getItem(int position) {
        return details.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so after the list is reordered the same item has a different id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A null convertView gets a new row and holder; a recycled one brings its holder back from
        // the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_workout_details, parent, false);

            holder.content = (LinearLayout) convertView.findViewById(R.id.content);
            holder.remove = (ImageButton) convertView.findViewById(R.id.remove);
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.param1 = (TextView) convertView.findViewById(R.id.param1);
            holder.param2 = (TextView) convertView.findViewById(R.id.param2);
            holder.param3 = (TextView) convertView.findViewById(R.id.param3);
            holder.edit = (ImageView) convertView.findViewById(R.id.edit);
            holder.swap = (ImageButton) convertView.findViewById(R.id.swap);
            holder.delete = (Button) convertView.findViewById(R.id.delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        // An item with no name still counts toward getCount but its row is hidden.
        if (details.get(position).getName() == null) {
            convertView.setVisibility(View.GONE);
        } else {
            convertView.setVisibility(View.VISIBLE);

            // A row is dimmed only in edit mode and only when its item's alpha is below 1, as set
            // when a drag starts.
            if (isEditable && details.get(position).getAlpha() < 1) {
                holder.content.setAlpha(0.5f);
            } else {
                holder.content.setAlpha(1.0f);
            }

            if (isEditable) {
                holder.remove.setVisibility(View.VISIBLE);

                // Listeners are set again on every bind so they capture this call's position, not
                // the position the recycled row was first made for.
                final ViewHolder finalHolder = holder;
                holder.remove.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Any open row is closed first, which also covers closing this same row.
                        if (swipedView != null) {
                            AnimationUtils.swipeItem(context, false, swipedView, (Button) ((View) swipedView.getParent()).findViewById(R.id.delete), null);
                        }

                        // A second tap on the open row only clears the state, since the close
                        // above already slid it back; for example, a tap on row 2 while row 2 is
                        // open leaves swipedPosition at -1.
                        if (swipedPosition != position) {
                            swipedView = finalHolder.content;
                            swipedPosition = position;
                            AnimationUtils.swipeItem(context, true, finalHolder.content, finalHolder.delete, null);
                        } else {
                            swipedView = null;
                            swipedPosition = -1;
                        }
                    }
                });

                // The delete button starts hidden on every bind, including rows that were open
                // before recycling.
                holder.delete.setVisibility(View.GONE);
                holder.delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Does nothing unless this row is the open one, and clears the open state
                        // before telling the listener.
                        if (swipedPosition == position) {
                            AnimationUtils.swipeItem(context, false, swipedView, finalHolder.delete, null);
                            swipedView = null;
                            swipedPosition = -1;

                            listener.deleteItem(details.get(position));
                        }
                    }
                });


                holder.swap.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_drag_item));
                holder.swap.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // A touch down on the handle of the open row presses its delete button; on
                        // any other row it starts a drag at the content's window y and stores the
                        // dim on the item so a rebind keeps it.
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            if (swipedView != null && swipedPosition == position) {
                                finalHolder.delete.performClick();
                            } else {
                                int[] location = new int[2];
                                finalHolder.content.getLocationInWindow(location);
                                listener.dragItem(position, location[1], finalHolder.content, details.get(position));

                                finalHolder.delete.setVisibility(View.GONE);
                                finalHolder.content.setAlpha(0.5F);
                                details.get(position).setAlpha(0.5f);
                            }

                        } else if (event.getAction() == MotionEvent.ACTION_UP) {
                            listener.cancelDrag();
                        }

                        // Every event is consumed, so the handle also receives ACTION_UP, which
                        // ends the drag.
                        return true;
                    }
                });

                holder.edit.setVisibility(View.VISIBLE);
            } else {
                holder.remove.setVisibility(View.GONE);
                // On leaving edit mode an open row slides closed, and the state is cleared only in
                // the callback after the slide.
                if (swipedPosition == position) {
                    AnimationUtils.swipeItem(context, false, holder.content, holder.delete, new AlertPositiveActionListener() {
                        @Override
                        public void onPositiveAction(MaterialDialog dialog, String value) {
                            swipedView = null;
                            swipedPosition = -1;
                        }
                    });
                }
                holder.delete.setVisibility(View.GONE);


                holder.swap.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_right_arrow));
                holder.edit.setVisibility(View.GONE);
            }

            // The thumbnail path comes from a WorkoutImage built from the item's tag and is read
            // from the app's assets.
            String thumb = null;
            if (details.get(position).getTag() != null) {

                String tag = details.get(position).getTag();
                WorkoutImage wi = new WorkoutImage(tag);
                thumb = wi.getThumb();
            } else {
                holder.image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_workout_default));
            }

            try {
                if (thumb != null) {
                    InputStream in = context.getAssets().open(thumb);
                    Bitmap b = BitmapFactory.decodeStream(in);
                    in.close();
                    holder.image.setImageBitmap(b);
                } else {
                    holder.image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_workout_default));
                }
            } catch (IOException ex) {
                holder.image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_workout_default));
            }

            if (details.get(position).getName() != null) {
                holder.name.setText(details.get(position).getName());
            }

            // Sets and reps read as, say, "3x12 " followed by the rep string.
            holder.param1.setText(details.get(position).getSets() + "x" + details.get(position).getTimes() + " " + context.getResources().getString(R.string.rep));

            if (details.get(position).getWeight() != null) {
                String text = details.get(position).getWeight();
                // Only the literal "kg" is replaced by its string resource; the number stays as
                // stored.
                text = text.replace("kg", context.getResources().getString(R.string.kg));
                holder.param2.setText(text);
            } else {
                holder.param2.setText("");
            }
            if (details.get(position).getDuration() != null) {
                // "seconds" is replaced by the sec string; "minutes" becomes the singular string
                // only when the text starts with "1 ", so "1 minutes" gives minute while "10
                // minutes" gives minutes.
                holder.param3.setText(details.get(position).getDuration()
                        .replace("seconds", context.getResources().getString(R.string.sec))
                        .replace("minutes", details.get(position).getDuration().indexOf("1 ") == 0 ? context.getResources().getString(R.string.minute) : context.getResources().getString(R.string.minutes)));
            } else {
                holder.param3.setText("");
            }
        }

        return convertView;
    }

    @Override
    public View getHeaderView(final int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = inflater.inflate(R.layout.header_workout_day, parent, false);
            holder.text = (TextView) convertView.findViewById(R.id.text);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        // The header shows the day string and the day number, e.g. "12~~~03" gives the day string
        // followed by " 12".
        String text = context.getResources().getString(R.string.day) + " " + details.get(position).getDayAndPosition().split("~~~")[0];
        holder.text.setText(text);

        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // The day before "~~~" is the header id, e.g. "12~~~03" gives 12, so each day has its own
        // header.
        return Long.parseLong(details.get(position).getDayAndPosition().split("~~~")[0]);
    }

    /**
     * Closes the open row; its delete button is the one beside swipedView in the shown row.
     */
    public void closeSwipedView() {
        // This needs an open row, since swipedView's parent is looked up at once; the state is
        // cleared only after the slide has ended.
        AnimationUtils.swipeItem(context, false, swipedView,
                (Button) ((View) swipedView.getParent()).findViewById(R.id.delete),
                new AlertPositiveActionListener() {
                    @Override
                    public void onPositiveAction(MaterialDialog dialog, String value) {
                        swipedView = null;
                        swipedPosition = -1;
                    }
                });
    }
}
