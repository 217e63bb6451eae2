/*
 * Builds the rows that show an expert's visit addresses. addAddressViews inflates one row per
 * address into a container and fills in the address, the distance and a status. The status text
 * and color follow the booking status, and the bookable case uses getBookTimeText. getBookTimeText
 * tries three date patterns with strict parsing, from most to least specific. It then names today,
 * tomorrow and the day after by comparing the date with the device clock.
 */
package com.obnelia.yuerdashi.Manager;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.model2.Address;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 专家出诊地址的显示
 */
public class AddressManager {

    /**
     * 可约时间的显示文本：今天、明天、后天显示为 "今天 14:00" 这样，其余显示 "MM-dd HH:mm"。
     * 只有日期时不显示时刻；无法识别时原样返回。
     */
    public static String getBookTimeText(String bookTime) {
        if (TextUtils.isEmpty(bookTime)) {
            return "";
        }
        // The trimmed copy is parsed, but an unrecognized value is returned untrimmed.
        String text = bookTime.trim();
        // Order matters: parse ignores trailing text, so trying "yyyy-MM-dd" first would accept a
        // full timestamp and drop its time; a value with minutes but no seconds fails this pattern
        // and matches the next.
        Date date = parse(text, "yyyy-MM-dd HH:mm:ss");
        boolean hasTime = true;
        if (date == null) {
            date = parse(text, "yyyy-MM-dd HH:mm");
        }
        if (date == null) {
            date = parse(text, "yyyy-MM-dd");
            // hasTime turns false only when the date-only pattern is tried; if that also fails the
            // raw input is returned.
            hasTime = false;
        }
        if (date == null) {
            return bookTime;
        }
        String dayText = new SimpleDateFormat("MM-dd", Locale.CHINA).format(date);
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        String[] names = {"今天", "明天", "后天"};
        // Compares year and day of year with now, now+1 and now+2, so tomorrow across a year end
        // still matches; other days, past ones included, keep "MM-dd".
        for (int offset = 0; offset < names.length; offset++) {
            Calendar other = Calendar.getInstance();
            other.add(Calendar.DAY_OF_YEAR, offset);
            if (other.get(Calendar.YEAR) == day.get(Calendar.YEAR)
                    && other.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR)) {
                dayText = names[offset];
                break;
            }
        }
        if (!hasTime) {
            return dayText;
        }
        // For example, a booking tomorrow at 14:00 gives "明天 14:00", while one a week away gives
        // its "MM-dd" and "HH:mm".
        return dayText + " " + new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
    }

    /**
     * 在 container 中为每个地址加一行：地址、距离和出诊状态（休息 / 约满 / 可约时间）。
     * 先清空 container；没有地址时隐藏 container。
     */
    public static void addAddressViews(Activity activity, ViewGroup container, List<Address> addresses) {
        if (container == null) {
            return;
        }
        // Cleared before the checks, so an empty list also removes rows from an earlier call.
        container.removeAllViews();
        if (activity == null || addresses == null || addresses.isEmpty()) {
            container.setVisibility(View.GONE);
            return;
        }
        container.setVisibility(View.VISIBLE);
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (Address address : addresses) {
            // Null entries are skipped without leaving a row.
            if (address == null) {
                continue;
            }
            // attachToRoot is false so inflate returns the row itself, with the container's layout
            // params; addView attaches it.
            View row = inflater.inflate(R.layout.listitem_master_address, container, false);
            TextView tvAddress = (TextView) row.findViewById(R.id.tv_master_address);
            TextView tvDistance = (TextView) row.findViewById(R.id.tv_master_address_distance);
            TextView tvStatus = (TextView) row.findViewById(R.id.tv_master_address_status);
            tvAddress.setText(address.getAddress());
            Object distance = address.getDistance();
            // The distance is shown through String.valueOf, with no unit or formatting.
            tvDistance.setText(distance == null ? "" : String.valueOf(distance));
            // A negative status shows rest and zero shows fully booked, both in the disabled
            // color; a positive status shows the bookable time in the enabled color.
            if (address.getBookStatus() < 0) {
                tvStatus.setText("休息");
                tvStatus.setTextColor(activity.getResources().getColor(R.color.address_manager_status_disabled));
            } else if (address.getBookStatus() == 0) {
                tvStatus.setText("约满");
                tvStatus.setTextColor(activity.getResources().getColor(R.color.address_manager_status_disabled));
            } else {
                tvStatus.setText(getBookTimeText(address.getBookTime()) + " 可约");
                tvStatus.setTextColor(activity.getResources().getColor(R.color.address_manager_status_enabled));
            }
            container.addView(row);
        }
    }

    private static Date parse(String text, String pattern) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
            // A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe;
            // non-lenient mode rejects out-of-range fields such as month 13 instead of rolling
            // them over.
            format.setLenient(false);
            return format.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }
}
