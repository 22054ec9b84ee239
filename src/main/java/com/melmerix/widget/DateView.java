/*
 * Inflates a date picker layout and starts it on the given date or on today. It resets picks that
 * fall after today, or in a year more than a hundred before this one. The bounds are today's year,
 * month and day, read once in init. The finish button copies the picker's date into the date field
 * and dismisses the dialog from setParentDialog, so that dialog must be set first;
 * getDateFromPicker returns the stored date.
 */
package com.melmerix.widget;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.melmerix.lbstethoscope.R;

import java.util.Calendar;
import java.util.Date;

/**
 * 显示日期控件
 *
 */
public class DateView extends RelativeLayout implements View.OnClickListener
{
	private Context context = null;
	private View view = null;

	private DatePicker datePicker = null;

	private Dialog parentDialog = null;

	private Date date = null;

	/**
	 * Upper bound read in init and never updated; the month is zero-based, as in Calendar.
	 */
	private int maxYear = 0;

	private int maxMonth = 0;

	private int maxDay = 0;

	private Button btn_finish;

	private EditText et_hide;

	public DateView(Context context)
	{
		super(context);
		this.context = context;
		init();
	}

	public DateView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		init();
	}

	public DateView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	public DateView(Context context, Date date)
	{
		super(context);
		this.context = context;
		this.date = date;
		init();
	}

	public void setParentDialog(Dialog dialog)
	{
		this.parentDialog = dialog;
	}

	private void init()
	{
		view = LayoutInflater.from(context).inflate(R.layout.date_picker, null);
		addView(view);
		et_hide = (EditText) view.findViewById(R.id.et_hide);
		datePicker = (DatePicker) view.findViewById(R.id.datePicker1);

		Calendar mCalendar = Calendar.getInstance();

		maxYear = mCalendar.get(Calendar.YEAR);
		maxMonth = mCalendar.get(Calendar.MONTH);
		maxDay = mCalendar.get(Calendar.DAY_OF_MONTH);
		if (null == date)
		{
			date = mCalendar.getTime();
		}

		Calendar c1 = Calendar.getInstance();
		c1.setTime(date);
		int _year = c1.get(Calendar.YEAR);
		int _month = c1.get(Calendar.MONTH);
		int _dat = c1.get(Calendar.DAY_OF_MONTH);

		// 日期显示控件的年份若大于今年或小于100年前，则重置为今天或100年前的今天
		datePicker.init(_year, _month, _dat, new DatePicker.OnDateChangedListener()
		{
			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth)
			{
				// 限制用户最大只能选择当前时间
				if (isDateAfter(view))
				{
					// Snaps back to today, passing this same listener again so later changes stay
					// checked.
					view.init(maxYear, maxMonth, maxDay, this);
				}

				// 限制用户最小只能选择100岁
				if (isDateBefore(view))
				{
					view.init(maxYear - 100, maxMonth, maxDay, this);
				}
			}

			private boolean isDateAfter(DatePicker tempView)
			{
				// With today at year Y, month 5, day 10, a pick of Y/5/11 or Y/6/1 counts as
				// after, while Y/5/10 does not.
				return tempView.getYear() > maxYear || (tempView.getYear() == maxYear
						&& (tempView.getMonth() > maxMonth || (tempView.getMonth() == maxMonth && tempView.getDayOfMonth() > maxDay)));
			}

			private boolean isDateBefore(DatePicker tempView)
			{
				// Only the year is compared, so any day in year maxYear - 100 passes, even one
				// earlier than today's month and day.
				return tempView.getYear() < maxYear - 100;
			}
		});
		btn_finish = (Button) view.findViewById(R.id.btn_finish);
		btn_finish.setOnClickListener(this);
	}

	/**
	 * 根据日期控件返回的日期来设置日期
	 */
	public void setDate()
	{
		if (datePicker != null)
		{
			int y = datePicker.getYear();
			int m = datePicker.getMonth();
			int d = datePicker.getDayOfMonth();

			// The new Calendar holds the current time, and set(y, m, d) changes only the date, so
			// the stored Date keeps the time of day when finish was pressed.
			Calendar c1 = Calendar.getInstance();
			c1.set(y, m, d);
			date = c1.getTime();
		}
	}

	/**
	 * 获取日期控件所设置的日期
	 */
	public Date getDateFromPicker()
	{
		return date;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_finish:
			// Takes focus from the picker's fields before setDate reads them.
			et_hide.requestFocus();
			setDate();
			parentDialog.dismiss();
			break;
		default:
			break;
		}
	}
}
