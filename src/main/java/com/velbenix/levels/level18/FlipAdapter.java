/*
 * Supplies two calendar pages to a flip view. The constructor builds an item for today at index 0
 * and one for yesterday at index 1, turning each date into day-number, month, year and weekday
 * strings. getView fills a calendar layout's four text views from the item at the requested
 * position. The list is only filled in the constructor, so the count and positions stay fixed.
 */
package com.velbenix.levels.level18;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velbenix.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class FlipAdapter extends BaseAdapter implements View.OnClickListener {

  private LayoutInflater inflater;
  private List<Item> items = new ArrayList<Item>();
  private Callback callback;

  public FlipAdapter(Context context) {
    inflater = LayoutInflater.from(context);

    // add 2 pages
    items.add(buildItem(Calendar.getInstance()));
    // Calendar.add carries into larger fields, so on the first of a month this gives the previous
    // month's last day.
    Calendar yesterday = Calendar.getInstance();
    yesterday.add(Calendar.DAY_OF_MONTH, -1);
    items.add(buildItem(yesterday));
  }

  private Item buildItem(Calendar now) {
    // "d" has no leading zero (the fifth gives "5"), "MMMM" and "EEEE" give the full month and
    // weekday names in the device locale, and "yyyy" gives the four-digit year.
    String date = String.valueOf(android.text.format.DateFormat.format("d",
            now.getTime()));
    String month = String.valueOf(android.text.format.DateFormat.format(
            "MMMM", now.getTime()));
    String year = String.valueOf(android.text.format.DateFormat.format(
            "yyyy", now.getTime()));
    String dayWeek = String.valueOf(android.text.format.DateFormat.format(
            "EEEE", now.getTime()));
    // The argument order is day number, month, year, weekday, which matches the Item constructor,
    // not its field order.
    return new Item(date, month, year, dayWeek);
  }

  @Override
  public int getCount() {
    return items.size();
  }
  public Object getItem(int position) {
    return items.get(position);
  }
  public long getItemId(int position) {
    // Using the position as the id fits hasStableIds only because the items are never reordered or
    // removed after construction.
    return position;
  }
  @Override
  public boolean hasStableIds() {
    return true;
  }

  @Override
  public View getView(final int position, View view, ViewGroup parent) {

    // Inflates a new view on every call and never reuses the passed-in view, which is cheap with
    // only two pages.
    view = inflater.inflate(R.layout.calendar_item, parent, false);

    Item item = items.get(position);
    ((TextView) view.findViewById(R.id.calendarDayName)).setText(item.getDayName());
    ((TextView) view.findViewById(R.id.calendarDayNumber)).setText(item.getDayNumber());
    ((TextView) view.findViewById(R.id.calendarYear)).setText(item.getYear());
    ((TextView) view.findViewById(R.id.calendarMonth)).setText(item.getMonth());

    return view;
  }

  @Override
  public void onClick(View v) {
  }

  public void setCallback(Callback callback) {
    this.callback = callback;
  }

  public interface Callback {
    void onPageRequested(int page);
  }

  static class Item {
    String dayName;
    String month;
    String year;
    String dayNumber;

    /**
     * Parameters are assigned by name, so callers must pass the day number first and the weekday
     * last.
     */
    public Item(String dayNumber, String month, String year, String dayName) {
      this.dayName = dayName;
      this.month = month;
      this.year = year;
      this.dayNumber = dayNumber;
    }

    String getDayNumber() {
      return dayNumber;
    }

    String getDayName() {
      return dayName;
    }

    String getYear() {
      return year;
    }

    String getMonth() {
      return month;
    }
  }

}
