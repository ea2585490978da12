// Stand-in for the EasyAbout library's ready-made items: app name, version, link, email and store
// rating rows that open the matching Intent; for runs and tests.
package com.marcoscg.easyabout.helpers;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.marcoscg.easyabout.items.NormalAboutItem;

public final class AboutItemBuilder {
    private AboutItemBuilder() {
    }

    public static NormalAboutItem.Builder generateAppTitleItem(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        PackageManager pm = context.getPackageManager();
        NormalAboutItem.Builder b = new NormalAboutItem.Builder(context).setTitle(info.loadLabel(pm));
        try {
            b.setIcon(info.loadIcon(pm));
        } catch (RuntimeException ignored) {
        }
        return b;
    }

    public static NormalAboutItem.Builder generateAppVersionItem(Context context, boolean withVersionCode) {
        String version = "?";
        try {
            PackageInfo p = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = String.valueOf(p.versionName);
            if (withVersionCode) version += " (" + p.getLongVersionCode() + ")";
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return new NormalAboutItem.Builder(context).setTitle("Version").setSubtitle(version);
    }

    public static NormalAboutItem.Builder generateLinkItem(Context context, String url) {
        return new NormalAboutItem.Builder(context).setTitle(url).setSubtitle(url)
                .setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static NormalAboutItem.Builder generateEmailItem(Context context, String email) {
        return new NormalAboutItem.Builder(context).setTitle("Send an email").setSubtitle(email)
                .setIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email)));
    }

    /** Opens this app's page in the store app, or on the store's web site when no store app is there. */
    public static NormalAboutItem.Builder generatePlayStoreItem(Context context) {
        String pkg = context.getPackageName();
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
        if (market.resolveActivity(context.getPackageManager()) == null)
            market = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkg));
        return new NormalAboutItem.Builder(context).setTitle("Rate this app").setSubtitle(pkg).setIntent(market);
    }
}
