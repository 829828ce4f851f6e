/*
 * Turns a byte count into a short size string with a unit suffix, formatted for the locale in the
 * context's configuration.
 */
package com.aliyun.iot.ilop.herospeed.utils;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

public class Formatter {

  public static String formatFileSize(Context context, long number) {
    String result = null;
    Configuration config = context.getResources().getConfiguration();
    // The public entry always passes shorter=false, so values below 100 keep two decimals.
    result = formatFileSize(number, false, config.locale);
    return result;
  }

  private static String formatFileSize(long number, boolean shorter, Locale locale) {
    float result = (float) number;
    String suffix = "B";
    // Each step divides by 1024 once the value passes 900, so the unit changes before 1024 is
    // reached: 1000 becomes 0.98KB.
    if ((double) result > 900.0D) {
      suffix = "KB";
      result /= 1024.0F;
    }

    if ((double) result > 900.0D) {
      suffix = "MB";
      result /= 1024.0F;
    }

    if ((double) result > 900.0D) {
      suffix = "GB";
      result /= 1024.0F;
    }

    if ((double) result > 900.0D) {
      suffix = "TB";
      result /= 1024.0F;
    }

    if ((double) result > 900.0D) {
      suffix = "PB";
      result /= 1024.0F;
    }

    // Below 1 there are always two decimals, from 1 to 100 there are two unless shorter is set
    // (then one, or none from 10), and from 100 up there are none.
    String value;
    if (result < 1.0F) {
      value = String.format(locale, "%.2f", new Object[] { Float.valueOf(result) });
    } else if (result < 10.0F) {
      if (shorter) {
        value = String.format(locale, "%.1f", new Object[] { Float.valueOf(result) });
      } else {
        value = String.format(locale, "%.2f", new Object[] { Float.valueOf(result) });
      }
    } else if (result < 100.0F) {
      if (shorter) {
        value = String.format(locale, "%.0f", new Object[] { Float.valueOf(result) });
      } else {
        value = String.format(locale, "%.2f", new Object[] { Float.valueOf(result) });
      }
    } else {
      value = String.format(locale, "%.0f", new Object[] { Float.valueOf(result) });
    }

    // The number and suffix are joined without a space: 500 gives "500B" and 1536 gives "1.50KB".
    return String.format("%s%s", new Object[] { value, suffix });
  }
}
