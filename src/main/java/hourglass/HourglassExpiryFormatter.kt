/*
 * Picks an hourglass drawable and builds a remaining-time message for an expiry. getHourglassIcon
 * compares the expiry with six thresholds built from date. formatExpiry counts whole units from
 * years down to minutes starting at dateTime. formatRemaining then passes the largest positive
 * unit, with the next smaller one where the chosen formatter uses it, to a per-unit formatter.
 * That formatter picks a singular or plural string resource and fills its named arguments through
 * format and arg.
 */
package hourglass

import android.content.Context
import org.threeten.bp.temporal.ChronoUnit
import pe0.e_2
import pe0.f_2
import resources.R
import template.arg
import utils.between
import utils.format
import utils.isAtOrAfter

class HourglassExpiryFormatter() {

    /**
     * Read once per instance and never refreshed, so every call on the same formatter starts from
     * this same value rather than one taken per call.
     */
    private val dateTime = f_2.d0()
    /**
     * Base for the six threshold helpers below; each helper rebuilds its threshold from it on
     * every call.
     */
    private val date = dateTime.N()

    private fun plusNineMonths() = date.A0(9L)
    private fun plusOneYear() = date.C0(1L)
    private fun plusOneYearNineMonths() = date.C0(1L).A0(9L)
    private fun plusOneYearThreeMonths() = date.C0(1L).A0(3L)
    private fun plusThreeMonths() = date.A0(3L)
    private fun plusTwoYears(): e_2 = date.C0(2L)

    // The further away the expiration date, the fuller the hourglass icon
    fun getHourglassIcon(expirationDate: e_2): Int {
        // Branches are tried from the farthest threshold down and the first match wins, so they
        // must stay in descending order. For example, an expiration at or after plusOneYear() but
        // not at or after plusOneYearThreeMonths() fails the first three checks and gets step_4.
        // Any value for which all six checks fail gets step_7.
        return when {
            isAtOrAfter(expirationDate, plusTwoYears()) -> R.drawable.ic_hourglass_step_1
            isAtOrAfter(expirationDate, plusOneYearNineMonths()) -> R.drawable.ic_hourglass_step_2
            isAtOrAfter(expirationDate, plusOneYearThreeMonths()) -> R.drawable.ic_hourglass_step_3
            isAtOrAfter(expirationDate, plusOneYear()) -> R.drawable.ic_hourglass_step_4
            isAtOrAfter(expirationDate, plusNineMonths()) -> R.drawable.ic_hourglass_step_5
            isAtOrAfter(expirationDate, plusThreeMonths()) -> R.drawable.ic_hourglass_step_6
            else -> R.drawable.ic_hourglass_step_7
        }
    }

    // Splits the remaining time into calendar units, largest first
    fun formatExpiry(context: Context, expiryDate: f_2): String {
        var expiry = dateTime
        val years = between(expiry, expiryDate, ChronoUnit.YEARS)
        // Each count is taken from the current expiry, then expiry is replaced by the result of a
        // call given that count, so the next, smaller unit is measured from that new value; the
        // steps must stay in this largest-to-smallest order.
        expiry = expiry.v0(years)
        val months = between(expiry, expiryDate, ChronoUnit.MONTHS)
        expiry = expiry.q0(months)
        val weeks = between(expiry, expiryDate, ChronoUnit.WEEKS)
        expiry = expiry.t0(weeks)
        val days = between(expiry, expiryDate, ChronoUnit.DAYS)
        expiry = expiry.n0(days)
        val hours = between(expiry, expiryDate, ChronoUnit.HOURS)
        expiry = expiry.o0(hours)
        // Minutes are the last unit measured and nothing smaller is counted; if no count is
        // positive, formatRemaining returns the hyphen string.
        val minutes = between(expiry, expiryDate, ChronoUnit.MINUTES)
        return formatRemaining(context, years, months, weeks, days, hours, minutes)
    }

    private fun formatDays(context: Context, days: Long): String {
        // Only called with days above zero, so the else branch handles two or more; for example,
        // days = 4 fills the plural template with "4".
        return when (days) {
            1L -> {
                context.getString(R.string.hourglass_message_expire_in_day)
            }
            else -> {
                format(
                    context.getString(R.string.hourglass_message_expire_in_days),
                    arg("days", days.toString())
                )
            }
        }
    }

    private fun formatHours(context: Context, hours: Long, minutes: Long): String {
        // The exact one-minute check comes before the general hours > 1 case. So hours = 3,
        // minutes = 1 uses the hours_minute template with only the hours argument, while hours =
        // 3, minutes = 20 uses hours_minutes with both. When hours is 0, every hours branch fails
        // and the last two pick singular or plural minutes.
        return when {
            hours > 1L && minutes == 0L -> {
                format(
                    context.getString(R.string.hourglass_message_expire_in_hours),
                    arg("hours", hours.toString())
                )
            }
            hours > 1L && minutes == 1L -> {
                format(
                    context.getString(R.string.hourglass_message_expire_in_hours_minute),
                    arg("hours", hours.toString())
                )
            }
            hours > 1L -> {
                format(
                    context.getString(R.string.hourglass_message_expire_in_hours_minutes),
                    arg("hours", hours.toString()),
                    arg("minutes", minutes.toString())
                )
            }
            hours == 1L && minutes == 0L -> {
                context.getString(R.string.hourglass_message_expire_in_hour)
            }
            hours == 1L && minutes == 1L -> {
                context.getString(R.string.hourglass_message_expire_in_hour_minute)
            }
            hours == 1L -> {
                format(
                    context.getString(R.string.hourglass_message_expire_in_hour_minutes),
                    arg("minutes", minutes.toString())
                )
            }
            minutes == 1L -> {
                context.getString(R.string.hourglass_message_expire_in_minute)
            }
            else -> {
                format(
                    context.getString(R.string.hourglass_message_expire_in_minutes),
                    arg("minutes", minutes.toString())
                )
            }
        }
    }

    private fun formatMonths(context: Context, months: Long, weeks: Long): String {
        // Only called with months above zero, so the final else covers one month with no weeks;
        // for example, months = 2, weeks = 1 picks months_week with just the months argument.
        return when {
            months > 1L && weeks > 1L -> {
                format(
                    context.getString(R.string.hourglass_message_expire_in_months_weeks),
                    arg("months", months.toString()),
                    arg("weeks", weeks.toString())
                )
            }
            months > 1L && weeks == 1L -> {
                format(
                    context.getString(R.string.hourglass_message_expire_in_months_week),
                    arg("months", months.toString())
                )
            }
            months > 1L && weeks == 0L -> {
                format(
                    context.getString(R.string.hourglass_message_expire_in_months),
                    arg("months", months.toString())
                )
            }
            months == 1L && weeks > 1L -> {
                format(
                    context.getString(R.string.hourglass_message_expire_in_month_weeks),
                    arg("weeks", weeks.toString())
                )
            }
            months == 1L && weeks == 1L -> {
                context.getString(R.string.hourglass_message_expire_in_month_week)
            }
            else -> {
                context.getString(R.string.hourglass_message_expire_in_month)
            }
        }
    }

    private fun formatRemaining(
        context: Context, years: Long, months: Long, weeks: Long,
        days: Long, hours: Long, minutes: Long
    ): String {
        // The first positive count, from years down, decides the formatter, and any unit beyond
        // the ones it takes is dropped. For example, years = 0, months = 0, weeks = 2, days = 3,
        // hours = 5 gives the weeks_days template with "2" and "3" and no hours.
        return when {
            years > 0L -> {
                formatYears(context, years, months)
            }
            months > 0L -> {
                formatMonths(context, months, weeks)
            }
            weeks > 0L -> {
                formatWeeks(context, weeks, days)
            }
            days > 0L -> {
                formatDays(context, days)
            }
            hours > 0L -> {
                formatHours(context, hours, minutes)
            }
            // Reached only when hours is not positive, so formatHours falls through to its
            // minutes-only branches.
            minutes > 0L -> {
                formatHours(context, hours, minutes)
            }
            else -> {
                // None of the six counts is positive, so a hyphen is shown instead of a message.
                context.getString(R.string.hyphen)
            }
        }
    }

    private fun formatWeeks(context: Context, weeks: Long, days: Long): String {
        // Only called with weeks above zero, so the final else covers one week with no days; for
        // example, weeks = 1, days = 3 picks week_days with "3".
        return when {
            weeks > 1L && days > 1L -> {
                format(
                    context.getString(R.string.hourglass_message_expire_in_weeks_days),
                    arg("weeks", weeks.toString()),
                    arg("days", days.toString())
                )
            }
            weeks > 1L && days == 1L -> {
                format(
                    context.getString(R.string.hourglass_message_expire_in_weeks_day),
                    arg("weeks", weeks.toString())
                )
            }
            weeks > 1L && days == 0L -> {
                format(
                    context.getString(R.string.hourglass_message_expire_in_weeks),
                    arg("weeks", weeks.toString())
                )
            }
            weeks == 1L && days > 1L -> {
                format(
                    context.getString(R.string.hourglass_message_expire_in_week_days),
                    arg("days", days.toString())
                )
            }
            weeks == 1L && days == 1L -> {
                context.getString(R.string.hourglass_message_expire_in_week_day)
            }
            else -> {
                context.getString(R.string.hourglass_message_expire_in_week)
            }
        }
    }

    private fun formatYears(context: Context, years: Long, months: Long): String {
        // Two or more years show only the year count, so years = 2, months = 5 gives the years
        // template with "2" and drops the months. With exactly one year, the months are shown, and
        // the else covers one year with no months.
        return when {
            years >= 2L -> {
                format(
                    context.getString(R.string.hourglass_message_expire_in_years),
                    arg("years", years.toString())
                )
            }
            years == 1L && months > 1L -> {
                format(
                    context.getString(R.string.hourglass_message_expire_in_year_months),
                    arg("months", months.toString())
                )
            }
            years == 1L && months == 1L -> {
                context.getString(R.string.hourglass_message_expire_in_year_month)
            }
            else -> context.getString(R.string.hourglass_message_expire_in_year)
        }
    }
}
