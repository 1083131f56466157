/*
 * Picks a display locale from the saved "lang" preference and returns a context whose resources
 * use it. It can also read the current language back from the application resources and restart
 * the process through a service. wrap maps the preference to a Locale and hands it to
 * getLanContext, which builds the configured context.
 */
package com.zalbezo.gp.lang;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;

import com.zalbezo.gp.lang.service.killSelfService;
import com.zalbezo.gp.utils.SpUtils;

import java.util.Locale;

public class LanContextWrapper extends ContextWrapper {


    public LanContextWrapper(Context base) {
        super(base);
    }

    /**
     * Wraps the context with the locale stored in preferences.
     *
     * @param context 上下文
     * @return ContextWrapper
     */
    public static ContextWrapper wrap(Context context) {
        // Falls back to "def" when nothing is stored. Only English or Spanish (Spain) ever result:
        // a saved "es-MX" or a system language of "es" both give es_ES, while any unknown value
        // gives English.
        String lang = SpUtils.INSTANCE.getSpValue(context, "lang", "def");
        Locale newLocale;
        switch (lang) {
            case "def":
                // Follow the system language
                String language = Locale.getDefault().getLanguage();
                // contains rather than equals, so any language code holding the letters "en" or
                // "es" matches.
                if (language.contains("en")) {
                    newLocale = Locale.ENGLISH;
                } else if (language.contains("es")) {
                    newLocale = new Locale("es", "ES");
                } else {
                    newLocale = Locale.ENGLISH;
                }
                break;
            case "en-US":
                newLocale = Locale.ENGLISH;
                break;
            case "es-MX":
                newLocale = new Locale("es", "ES");
                break;
            default:
                newLocale = Locale.ENGLISH;
                break;

        }
        context = getLanContext(context, newLocale);
        return new ContextWrapper(context);
    }

    private static Context getLanContext(Context context, Locale newLocale) {
        // The Configuration comes from the application's resources, and setLocale changes that
        // object before the new context is made from it.
        Resources resources = context.getApplicationContext().getResources();
        Configuration configuration = resources.getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            configuration.setLocale(newLocale);
            LocaleList localeList = new LocaleList(newLocale);
            // On API 24 and up this also replaces the process-wide default LocaleList, not just
            // this context's.
            LocaleList.setDefault(localeList);
            configuration.setLocales(localeList);
            context = context.createConfigurationContext(configuration);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            configuration.setLocale(newLocale);
            context = context.createConfigurationContext(configuration);
        }
        // Below KITKAT the context is returned untouched, so the saved language has no effect
        // there.
        return context;
    }


    /**
     * Returns the language code of the first configured locale, for example "es" for es_ES, not a
     * country code.
     */
    public static String getCountry(Context context) {
        String country;
        Resources resources = context.getApplicationContext().getResources();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            country = resources.getConfiguration().getLocales().get(0).getLanguage();
        } else {
            country = resources.getConfiguration().locale.getLanguage();
        }
        return country;
    }


    public static String getLanguage(Context context) {
        String lang;
        Resources resources = context.getApplicationContext().getResources();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Builds lowercase country, a dash, then the language: es_ES gives "es-es" and
            // ENGLISH, which has no country, gives "-en". Below API 24 only the language, such as
            // "en", is returned.
            lang = resources.getConfiguration().getLocales().get(0).getCountry().toLowerCase() + "-" + resources.getConfiguration().getLocales().get(0).getLanguage();
        } else {
            lang = resources.getConfiguration().locale.getLanguage();
        }
        return lang;
    }


    public static void restartAPP(Context context, long delayed) {
        Intent intent = new Intent(context, killSelfService.class);
        intent.putExtra("PackageName", context.getPackageName());
        intent.putExtra("Delayed", delayed);
        // The service is started before the process kills itself, since nothing after killProcess
        // runs; the service receives the package name and the delay as extras.
        context.startService(intent);
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
