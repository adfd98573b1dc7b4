/*
 * Shows the classes for one day of the week in a swipe-menu list and lets the user book or unbook
 * a class and add or remove a calendar reminder for it. Each row's view type (0 to 5) combines two
 * facts: whether the class ID is in the user's reserved list or open for booking, and whether a
 * reminder counts for it. mSwipeMenuCreator builds each row's menu from that type, and the menu
 * click listener maps the same type and button index to book, createReminder or removeReminder.
 * Those actions run in the background, show the row's progress wheel from mProgresses and reset
 * the adapter when they finish. A one-time tutorial overlay is opened after a short delay and
 * closed by closeManual.
 */
package com.peldeno.neolife.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldeno.neolife.Constants;
import com.peldeno.neolife.GymPocketApp;
import com.peldeno.neolife.R;
import com.peldeno.neolife.database.DBHelper;
import com.peldeno.neolife.interfaces.AlertActionListener;
import com.peldeno.neolife.interfaces.ApiResponseListener;
import com.peldeno.neolife.models.ClassSchedule;
import com.peldeno.neolife.models.Reminder;
import com.peldeno.neolife.models.User;
import com.peldeno.neolife.server.BookClassAsync;
import com.peldeno.neolife.server.UserInfoAsync;
import com.peldeno.neolife.utils.AlertUtils;
import com.peldeno.neolife.utils.AnimationUtils;
import com.peldeno.neolife.utils.CalendarUtils;
import com.peldeno.neolife.utils.DisplayUtils;
import com.peldeno.neolife.utils.NetworkUtils;
import com.peldeno.neolife.utils.StringUtils;
import com.peldeno.neolife.views.ProgressWheelSmallView;
import com.peldeno.neolife.views.ReboundFrameLayout;
import com.peldeno.neolife.views.swipemenulistview.SwipeMenu;
import com.peldeno.neolife.views.swipemenulistview.SwipeMenuCreator;
import com.peldeno.neolife.views.swipemenulistview.SwipeMenuItem;
import com.peldeno.neolife.views.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

public class ClassesDayFragment extends Fragment
{
	/**
	 * Argument keys used by newInstance to store the day and the class array and by onCreateView
	 * to read them back.
	 */
	private static final String DAY_OF_WEEK = "com.peldeno.neolife.fragments.ClassesDayFragment.DAY_OF_WEEK";
	private static final String CLASS_SCHEDULE = "com.peldeno.neolife.fragments.ClassesDayFragment.CLASS_SCHEDULE";

	/**
	 * Static, so one flag is shared by every instance; set true when the tutorial overlay opens
	 * and false in closeManual.
	 */
	public static boolean isManualOpen = false;

	/**
	 * Indexed by adapter position; mClasses and mProgresses have the same length, so a position
	 * picks a class and its row's progress wheel.
	 */
	private ClassSchedule[] mClasses;
	private ProgressWheelSmallView[] mProgresses;
	/**
	 * Reloaded from the database after each reminder change, so view types and icons are computed
	 * from the latest state.
	 */
	private ArrayList<Reminder> mReminders;

	/**
	 * May be null when no user is stored; the reserved checks and book test for that before use.
	 */
	private User mUser;
	private SwipeMenuListView mList;
	private ArrayAdapter<ClassSchedule> mAdapter;

	private ReboundFrameLayout mManualLayout;
	private View mManualBack;
	private LinearLayout mManualContent;
	private ImageButton mCloseManual;

	/**
	 * Copies the list into an array because the Bundle stores classes as a Parcelable array, which
	 * onCreateView casts back to ClassSchedule[].
	 */
	public static ClassesDayFragment newInstance(int dayOfWeek, ArrayList<ClassSchedule> classSchedule)
	{
		Bundle bundle = new Bundle();
		bundle.putInt(DAY_OF_WEEK, dayOfWeek);
		bundle.putParcelableArray(CLASS_SCHEDULE, classSchedule.toArray(new ClassSchedule[classSchedule.size()]));
		ClassesDayFragment fragment = new ClassesDayFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.fragment_classes_one_day, null);

		mClasses = (ClassSchedule[]) getArguments().getParcelableArray(CLASS_SCHEDULE);
		// One slot per class; slots are filled in getView and stay null until their row is
		// shown.
		mProgresses = new ProgressWheelSmallView[mClasses.length];

		mUser = DBHelper.getInstance(getActivity()).getUser();
		mReminders = DBHelper.getInstance(getActivity()).getAllReminders();
		DisplayUtils.setupWindow(getActivity(), v);

		// Turns the day name into a capitalised word, e.g. "MONDAY" becomes "Monday"; the title
		// needs at least one character for the substring calls.
		final String title = StringUtils.getDayString(getActivity(), getArguments().getInt(DAY_OF_WEEK));
		((TextView) v.findViewById(R.id.title)).setText(title.substring(0, 1).toUpperCase() + title.substring(1).toLowerCase());
		v.findViewById(R.id.back).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				getActivity().onBackPressed();
			}
		});

		mList = (SwipeMenuListView) v.findViewById(R.id.items);
		// A 10dp spacer row above the classes that cannot be selected.
		mList.addHeaderView(headerView(), null, false);

		mAdapter = new ArrayAdapter<ClassSchedule>(getActivity(), R.layout.item_classes_day, mClasses)
		{
			@Override
			public int getViewTypeCount()
			{
				// getItemViewType returns types 0..5
				return 6;
			}

			// Picks a row type from reservation and reminder state: reserved gives 2, or 5 with a
			// reminder; bookable but not reserved gives 1, or 4 with a reminder; neither gives 0,
			// or 3 with a reminder. The swipe menu creator and the click listener both rely on
			// these numbers.
			@Override
			public int getItemViewType(int position)
			{
				ClassSchedule schedule = getItem(position);
				// The reserved list holds string IDs, so the numeric schedule ID is turned into a
				// string before the lookup.
				if (mUser != null && Arrays.asList(mUser.getReservedScheduleIDList()).contains(String.valueOf(schedule.getScheduleItemID())))
				{
					// Remove Item
					return mReminders.contains(new Reminder(schedule.getScheduleItemID(), schedule.getDate())) ? 5 : 2;
				}
				else
				{
					if (schedule.isReservationStatus())
					{
						// Book Item
						boolean hasReminder = false;
						for (Reminder reminder : mReminders)
						{
							if (reminder.getClassId() == schedule.getScheduleItemID())
							{
								if (reminder.isEveryWeek())
								{
									hasReminder = true;
									break;
								}

								// A reminder counts if it repeats weekly, or if its date plus the
								// millis derived from the start time is more than 7,200,000 ms
								// (two hours) past now. At 5,000,000 ms ahead, a one-off reminder
								// does not count and the row drops back to type 1.
								if (reminder.getDate().getTime() + CalendarUtils.getMillisFromTime(schedule.getStartTime()) > System.currentTimeMillis() + 60 * 60 * 1000 * 2)
								{
									hasReminder = true;
									break;
								}
							}
						}
						return hasReminder ? 4 : 1;
					}
					else
					{
						boolean hasReminder = false;
						for (Reminder reminder : mReminders)
						{
							if (reminder.getClassId() == schedule.getScheduleItemID())
							{
								if (reminder.isEveryWeek())
								{
									hasReminder = true;
									break;
								}

								// Same two-hour test as the bookable branch, giving type 3 or 0.
								if (reminder.getDate().getTime() + CalendarUtils.getMillisFromTime(schedule.getStartTime()) > System.currentTimeMillis() + 60 * 60 * 1000 * 2)
								{
									hasReminder = true;
									break;
								}
							}
						}
						return hasReminder ? 3 : 0; // Remind Item
					}
				}
			}

			// Reuses a recycled row through its ViewHolder, records that row's progress wheel for
			// this position, then fills the texts and sets the book and reminder icons.
			@Override
			public View getView(final int position, View convertView, ViewGroup parent)
			{
				ClassSchedule schedule = getItem(position);
				ViewHolder holder;
				if (convertView == null)
				{
					convertView = inflater.inflate(R.layout.item_classes_day, null);
					holder = new ViewHolder();

					holder.time = (TextView) convertView.findViewById(R.id.time);
					holder.studioName = (TextView) convertView.findViewById(R.id.studio);
					holder.className = (TextView) convertView.findViewById(R.id.class_name);
					holder.trainer = (TextView) convertView.findViewById(R.id.trainer);
					holder.book = (ImageView) convertView.findViewById(R.id.book);
					holder.remind = (ImageView) convertView.findViewById(R.id.remind);
					holder.progress = (ProgressWheelSmallView) convertView.findViewById(R.id.progress);

					convertView.setTag(holder);
				}
				else
				{
					holder = (ViewHolder) convertView.getTag();
				}
				// Set for recycled rows too, so the slot holds the progress view now showing this
				// position.
				mProgresses[position] = holder.progress;

				if (schedule.getStartTime() != null)
				{
					holder.time.setText(schedule.getStartTime());
				}
				if (schedule.getEndTime() != null)
				{
					// Shows start and end on two lines, e.g. "18:00\n19:00"; if only the end time
					// exists, it is shown alone.
					holder.time.setText(holder.time.getText().toString().length() > 0 ? holder.time.getText().toString() + "\n" + schedule.getEndTime() : schedule.getEndTime());
				}
				if (schedule.getStudioName() != null)
				{
					holder.studioName.setText(schedule.getStudioName());
				}
				if (schedule.getClassName() != null)
				{
					holder.className.setText(schedule.getClassName());
				}
				if (schedule.getTrainerName() != null)
				{
					holder.trainer.setText(schedule.getTrainerName());
				}

				// A reserved class gets the booked icon; a class not open for booking hides the
				// book icon but keeps its space.
				if (mUser != null && Arrays.asList(mUser.getReservedScheduleIDList()).contains(String.valueOf(schedule.getScheduleItemID())))
				{
					holder.book.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_booked));
				}
				else if (!schedule.isReservationStatus())
				{
					holder.book.setVisibility(View.INVISIBLE);
				}
				else
				{
					holder.book.setVisibility(View.VISIBLE);
				}

				// Repeats the reminder rule from getItemViewType so the icon agrees with the swipe
				// menu offered.
				boolean hasReminder = false;
				for (Reminder reminder : mReminders)
				{
					if (reminder.getClassId() == schedule.getScheduleItemID())
					{
						if (reminder.isEveryWeek())
						{
							hasReminder = true;
							break;
						}

						if (reminder.getDate().getTime() + CalendarUtils.getMillisFromTime(schedule.getStartTime()) > System.currentTimeMillis() + 60 * 60 * 1000 * 2)
						{
							hasReminder = true;
							break;
						}
					}
				}

				if (hasReminder)
				{
					holder.remind.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_reminder_done));
				}
				else
				{
					holder.remind.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_reminder));
				}

				return convertView;
			}
		};
		mList.setAdapter(mAdapter);

		// The creator is called per view type, so each row type gets its own fixed menu.
		mList.setMenuCreator(mSwipeMenuCreator);
		mList.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener()
		{
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index)
			{
				// Index is the button's order in mSwipeMenuCreator: for types 1, 2, 4 and 5, index
				// 0 is the booking button and index 1 the reminder button; types 0 and 3 have only
				// the reminder button.
				if (menu.getViewType() == 0)
				{
					if (index == 0)
					{
						createReminder(position, mClasses[position]);
					}
				}
				else if (menu.getViewType() == 1)
				{
					if (index == 0)
					{
						book(position, true);
					}
					else
					{
						createReminder(position, mClasses[position]);
					}
				}
				else if (menu.getViewType() == 2)
				{
					if (index == 0)
					{
						book(position, false);
					}
					else
					{
						createReminder(position, mClasses[position]);
					}
				}
				else if (menu.getViewType() == 3)
				{
					if (index == 0)
					{
						removeReminder(position, mClasses[position]);
					}
				}
				else if (menu.getViewType() == 4)
				{
					if (index == 0)
					{
						book(position, true);
					}
					else
					{
						removeReminder(position, mClasses[position]);
					}
				}
				else if (menu.getViewType() == 5)
				{
					if (index == 0)
					{
						book(position, false);
					}
					else
					{
						removeReminder(position, mClasses[position]);
					}
				}
				return false;
			}
		});
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// A plain tap opens the row's swipe menu instead of waiting for a swipe.
				mList.smoothOpenMenu(position);
			}
		});

		mManualBack = v.findViewById(R.id.background);
		mManualLayout = (ReboundFrameLayout) v.findViewById(R.id.terms_layout);
		mManualContent = (LinearLayout) v.findViewById(R.id.terms_content);
		mCloseManual = (ImageButton) v.findViewById(R.id.close_terms);
		mCloseManual.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				closeManual();
			}
		});

		// The preference defaults to true and is cleared at once, so the tutorial appears only the
		// first time this screen is created.
		if (GymPocketApp.getSharedPreferences().getBoolean(Constants.Prefs.CLASS_SHOW_TUTORIAL, true))
		{
			GymPocketApp.getSharedPreferences().edit().putBoolean(Constants.Prefs.CLASS_SHOW_TUTORIAL, false).apply();
			// After 550 ms the fragment may already be detached, so isAdded is checked before
			// showing the overlay.
			new Handler().postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					if (isAdded())
					{
						mManualLayout.show();
						isManualOpen = true;
						AnimationUtils.showView(mManualContent, mManualBack);
					}
				}
			}, 550);
		}

		return v;
	}

	/**
	 * Hides the overlay content and backdrop, collapses the layout and clears the shared flag.
	 */
	public void closeManual()
	{
		AnimationUtils.hideView(mManualContent, mManualBack);
		mManualLayout.hide();

		isManualOpen = false;
	}

	/**
	 * shouldBook is true to book and false to remove a booking. It needs a stored user with a key
	 * and passes the network check; the positive action of that check's dialog opens the Wi-Fi
	 * settings.
	 */
	private void book(int position, final boolean shouldBook)
	{
		if (mUser == null || mUser.getKey() == null)
		{
			AlertUtils.showAlertWithOneButton(AlertUtils.TYPE_WARNING, getActivity(), R.string.warning, R.string.youre_not_logged_in);
		}
		else if (NetworkUtils.isOnline(getActivity(), 2, new AlertActionListener()
		{
			@Override
			public void onPositiveAction()
			{
				getActivity().startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
			}

			@Override
			public void onNegativeAction() {}
		}))
		{
			mProgresses[position].show();

			// The position is passed into the task so the listener can find the class and progress
			// wheel again once the request finishes.
			new BookClassAsync(getActivity(), mUser.getKey(), mClasses[position].getScheduleItemID(), position, shouldBook, mApiResponseListener).execute();
		}
	}

	/**
	 * Asks whether the reminder should repeat each week; either answer goes on to
	 * doReminderCreation, and the flag is true only for the positive button.
	 */
	private void createReminder(int position, final ClassSchedule schedule)
	{
		AlertUtils.showAlertWithTwoButtons(AlertUtils.TYPE_INFO, getActivity(), R.string.reminder, R.string.do_you_want_remind_every_week, new AlertActionListener()

		{
			@Override
			public void onPositiveAction()
			{
				doReminderCreation(position, schedule, true);
			}

			@Override
			public void onNegativeAction()
			{
				doReminderCreation(position, schedule, false);
			}
		});
	}

	/**
	 * Creates the calendar event, reminder and database entry off the main thread, then reports
	 * the outcome on the main thread.
	 */
	private void doReminderCreation(final int position, final ClassSchedule schedule, final boolean everyWeek)
	{
		if (mProgresses[position] != null)
		{
			mProgresses[position].show();
		}
		new AsyncTask<Void, Void, Boolean>()
		{
			@Override
			protected Boolean doInBackground(Void... params)
			{
				long id = CalendarUtils.createCalendarEvent(getActivity(), schedule, everyWeek);
				// A returned ID of -1 means no calendar event was made, so no reminder or database
				// row is written.
				if (id == -1)
				{
					return false;
				}

				long startMillis = CalendarUtils.getMillisFromTime(schedule.getStartTime()) + schedule.getDate().getTime();
				// If the class starts less than two hours from now, e.g. one hour (3,600,000 <
				// 7,200,000 ms), its date moves 7 days ahead. The change is made on the shared
				// ClassSchedule, so the row and the stored reminder use the later date.
				if (startMillis < System.currentTimeMillis() + 60 * 60 * 1000 * 2)
				{
					Calendar c = Calendar.getInstance();
					c.setTime(schedule.getDate());
					c.add(Calendar.DATE, 7);
					schedule.setDate(c.getTime());
				}

				CalendarUtils.createReminder(getActivity(), id);

				// The stored date is the one after any shift, which is the date the two-hour test
				// in the adapter later compares against.
				DBHelper.getInstance(getActivity()).addReminder(new Reminder(schedule.getScheduleItemID(), id, schedule.getDate(), everyWeek));
				mReminders = DBHelper.getInstance(getActivity()).getAllReminders();
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result)
			{
				super.onPostExecute(result);

				// The task can finish after the fragment is detached, so the UI is touched only
				// while it is still added.
				if (isAdded())
				{
					if (mProgresses[position] != null)
					{
						mProgresses[position].hide();
					}

					if (result)
					{
						AlertUtils.showAlertWithOneButton(AlertUtils.TYPE_SUCCESS, getActivity(), R.string.successful, R.string.reminder_added);
						// Setting the adapter again rebuilds the rows, so the new view type and
						// its swipe menu take effect.
						mList.setAdapter(mAdapter);
					}
					else
					{
						AlertUtils.showAlertWithOneButton(AlertUtils.TYPE_ERROR, getActivity(), R.string.warning, R.string.reminder_could_not_be_added);
					}
					mAdapter.notifyDataSetChanged();
				}
			}
		}.execute();
	}

	/**
	 * Deletes this class's reminder from the database and the calendar, reloads the list and
	 * resets the adapter.
	 */
	private void removeReminder(final int position, final ClassSchedule schedule)
	{
		mProgresses[position].show();
		new AsyncTask<Void, Void, Boolean>()
		{
			@Override
			protected Boolean doInBackground(Void... params)
			{
				// Only the first reminder with this class ID is removed. The database entry is
				// matched by the found reminder's class ID and date, and the calendar event by its
				// event ID.
				for (Reminder reminder : mReminders)
				{
					if (reminder.getClassId() == schedule.getScheduleItemID())
					{
						DBHelper.getInstance(getActivity()).removeReminder(reminder);
						CalendarUtils.removeCalendarEvent(getActivity(), String.valueOf(reminder.getEventId()));
						break;
					}
				}
				// Reloading afterwards makes mReminders match the database whether or not a
				// reminder was found.
				mReminders = DBHelper.getInstance(getActivity()).getAllReminders();
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result)
			{
				super.onPostExecute(result);

				mProgresses[position].hide();
				if (result)
				{
					AlertUtils.showAlertWithOneButton(AlertUtils.TYPE_SUCCESS, getActivity(), R.string.successful, R.string.reminder_removed);
					mList.setAdapter(mAdapter);
				}
				else
				{
					AlertUtils.showAlertWithOneButton(AlertUtils.TYPE_ERROR, getActivity(), R.string.warning, R.string.reminder_could_not_be_removed);
				}
			}
		}.execute();
	}

	/**
	 * A blank View sized by AbsListView params so the list accepts it as a header.
	 */
	private View headerView()
	{
		View view = new View(getActivity());
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(getActivity(), 10));
		view.setLayoutParams(params);
		return view;
	}

	/**
	 * All four menu buttons share a 90dp width and white title; they differ only in background and
	 * label.
	 */
	private SwipeMenuItem getRemindItem()
	{
		SwipeMenuItem openItem = new SwipeMenuItem(getActivity());
		openItem.setBackground(R.drawable.bck_class_remind);
		openItem.setWidth(DisplayUtils.dpToPx(getActivity(), 90));
		openItem.setTitle(getResources().getString(R.string.remind));
		openItem.setTitleColor(Color.WHITE);
		return openItem;
	}

	private SwipeMenuItem getRemoveReminderItem()
	{
		SwipeMenuItem openItem = new SwipeMenuItem(getActivity());
		openItem.setBackground(R.drawable.bck_class_remind);
		openItem.setWidth(DisplayUtils.dpToPx(getActivity(), 90));
		openItem.setTitle(getResources().getString(R.string.remove_reminder));
		openItem.setTitleColor(Color.WHITE);
		return openItem;
	}

	private SwipeMenuItem getRemoveBookingItem()
	{
		SwipeMenuItem remove = new SwipeMenuItem(getActivity());
		remove.setBackground(R.drawable.bck_class_remove_booking);
		remove.setWidth(DisplayUtils.dpToPx(getActivity(), 90));
		remove.setTitle(getResources().getString(R.string.remove));
		remove.setTitleColor(Color.WHITE);
		return remove;
	}

	private SwipeMenuItem getAddBookingItem()
	{
		SwipeMenuItem openItem = new SwipeMenuItem(getActivity());
		openItem.setBackground(R.drawable.bck_class_book);
		openItem.setWidth(DisplayUtils.dpToPx(getActivity(), 90));
		openItem.setTitle(getResources().getString(R.string.book));
		openItem.setTitleColor(Color.WHITE);
		return openItem;
	}

	/**
	 * Handles the booking task's result. On success the user record is fetched again so the
	 * reserved list matches the server; on error the progress wheel is found from the error text.
	 */
	ApiResponseListener mApiResponseListener = new ApiResponseListener()
	{
		@Override
		public void onSuccess(Object result)
		{
			if (isAdded())
			{
				// The success result is an array of the row position and whether the call added a
				// booking.
				final Object[] obj = (Object[]) result;
				final Integer position = (Integer) obj[0];
				final Boolean isAdd = (Boolean) obj[1];
				if (mUser != null && mUser.getKey() != null)
				{
					new UserInfoAsync(getActivity(), mUser.getKey(), new ApiResponseListener()
					{
						@Override
						public void onSuccess(Object result)
						{
							// The fetched user replaces mUser but the key is kept from the old
							// object and copied onto the new one before it is saved.
							String key = mUser.getKey();
							mUser = (User) result;
							mUser.setKey(key);
							DBHelper.getInstance(getActivity()).updateUser(mUser);

							// With no seats left, a successful booking shows the substitute
							// message with the number from getAvailableSubstitutes; otherwise the
							// attendee message is shown. A removal shows the same message in both
							// cases.
							if (mClasses[position].getAvailableSeats() == 0)
							{
								String substituteString = getResources().getString(R.string.you_re_substitute) + " " + mClasses[position].getAvailableSubstitutes();
								AlertUtils.showAlertWithOneButton(AlertUtils.TYPE_SUCCESS, getActivity(), R.string.successful, isAdd ? substituteString : getResources().getString(R.string.booking_was_removed));
							}
							else
							{
								AlertUtils.showAlertWithOneButton(AlertUtils.TYPE_SUCCESS, getActivity(), R.string.successful, isAdd ? R.string.you_re_attendee : R.string.booking_was_removed);
							}

							// Resetting the adapter recomputes each row's type from the refreshed
							// reserved list.
							mList.setAdapter(mAdapter);
							mProgresses[position].hide();
						}

						@Override
						public void onError(String error)
						{
							mProgresses[position].hide();
							AlertUtils.showAlertWithOneButton(AlertUtils.TYPE_ERROR, getActivity(), R.string.warning, error);
						}
					}).execute();
				}
			}
		}

		@Override
		public void onError(String error)
		{
			if (isAdded())
			{
				// The error text has the form message~~~position, e.g. "Class full~~~3" hides the
				// wheel at position 3 and shows "Class full".
				mProgresses[Integer.valueOf(error.split("~~~")[1])].hide();
				AlertUtils.showAlertWithOneButton(AlertUtils.TYPE_WARNING, getActivity(), R.string.warning, error.split("~~~")[0]);
			}
		}
	};

	/**
	 * Adds buttons in the order the click listener expects: for types 1, 2, 4 and 5 the booking
	 * button comes first, then remind or remove reminder; types 0 and 3 get one reminder button.
	 */
	SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator()
	{
		@Override
		public void create(SwipeMenu menu)
		{
			switch (menu.getViewType())
			{
				case 0:// Remind Item
					menu.addMenuItem(getRemindItem());
					break;

				case 1:// Book Item
					menu.addMenuItem(getAddBookingItem());
					menu.addMenuItem(getRemindItem());
					break;

				case 2:// Remove Item
					menu.addMenuItem(getRemoveBookingItem());
					menu.addMenuItem(getRemindItem());
					break;

				case 3:
					menu.addMenuItem(getRemoveReminderItem());
					break;

				case 4:
					menu.addMenuItem(getAddBookingItem());
					menu.addMenuItem(getRemoveReminderItem());
					break;

				case 5:
					menu.addMenuItem(getRemoveBookingItem());
					menu.addMenuItem(getRemoveReminderItem());
					break;
			}
		}
	};
	/**
	 * Caches a row's child views in the row's tag so recycled rows skip findViewById.
	 */
	private static class ViewHolder
	{
		public TextView time;
		public TextView studioName;
		public TextView className;
		public TextView trainer;
		public ImageView book;
		public ImageView remind;
		public ProgressWheelSmallView progress;
	}
}
