/*
 * Turns a seven-slot weekday selection (Sunday first, 1 for chosen and 0 for not) into text:
 * either a bare digit string or a comma-separated list of day labels. The labels come from the
 * application context's string resources. Both methods are static and keep no state, and
 * formatWeekDays needs the application context to be available for every label lookup.
 */
package com.ns.hibernation;

import com.quavevan.ihere.MyApplication;
import com.quavevan.ihere.R;

public class RepeatFormatter
{
    // days 数组从周日开始，0表示没选中，1表示选中
    // 一周对应 days 数组: 日 一 二 三 四  五 六
    public static String joinDigits(int [] days)
    {
        // Appends each entry's digits in order with no separator, so {1,0,1,0,0,0,1} gives
        // "1010001"; an empty array gives an empty string.
        StringBuilder sb=new StringBuilder();
        for (int i:days) {
            sb.append(i);
        }
        return sb.toString();
    }

    /***
     * 格式化设置的星期重复日期
     * @param days 每天是否选中，从周日开始
     * @return 以逗号分隔的星期名称，全部选中时返回“每天”
     */
    public static String formatWeekDays(int [] days)
    {
        StringBuilder sb=new StringBuilder();

        // With 0/1 values, this sum reaches 7 only when every day of a seven-entry array is
        // chosen.
        int allDays = 0;//记录每天是否都选了。

        for (int i = 0; i < days.length; i++) {

            allDays += days[i];

            // Indexes 0 to 5 append their label plus a comma, while index 6 (Saturday) appends no
            // comma; entries past index 6 still count toward allDays but add no label.
            switch (i){
                case 0:
                    if (days[i] == 1) {
                        sb.append(MyApplication.getAppContext().getString(R.string.activity_select_week_sun)).append(",");
                    }
                    break;
                case 1:
                    if (days[i] == 1) {
                        sb.append(MyApplication.getAppContext().getString(R.string.activity_select_week_mon)).append(",");
                    }
                    break;
                case 2:
                    if (days[i] == 1) {
                        sb.append(MyApplication.getAppContext().getString(R.string.activity_select_week_tue)).append(",");
                    }
                    break;
                case 3:
                    if (days[i] == 1) {
                        sb.append(MyApplication.getAppContext().getString(R.string.activity_select_week_wed)).append(",");
                    }
                    break;
                case 4:
                    if (days[i] == 1) {
                        sb.append(MyApplication.getAppContext().getString(R.string.activity_select_week_thu)).append(",");
                    }
                    break;
                case 5:
                    if (days[i] == 1) {
                        sb.append(MyApplication.getAppContext().getString(R.string.activity_select_week_fri)).append(",");
                    }
                    break;
                case 6:
                    if (days[i] == 1) {
                        sb.append(MyApplication.getAppContext().getString(R.string.activity_select_week_sat));
                    }
                    break;
            }
        }

        if ( allDays == 7 ) {
            return MyApplication.getAppContext().getString(R.string.add_hibernation_everyday);//转换为 每天
        }

        // 周六未选中时去掉末尾多余的逗号
        if (sb.length() > 0 && sb.charAt(sb.length() - 1) == ',') {
            // For {0,1,0,1,0,0,0}, the builder holds the Monday label, a comma, the Wednesday
            // label and a comma, and dropping the last character leaves the two labels joined by
            // one comma; an all-zero array returns an empty string.
            sb.setLength(sb.length() - 1);
        }

        return sb.toString();
    }
}
