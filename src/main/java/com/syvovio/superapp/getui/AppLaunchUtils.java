/*
 * Opens another app on the device or, if it cannot, sends the user to a store page for it.
 * launchApp tries the given package, then the candidate packages listed for the alias, and only
 * when none is installed picks a package for the store step. goToAppMarket tries the device
 * maker's own store through tryManufacturerSpecificMarket and falls back to goToGenericMarket when
 * that reports the request unhandled. All methods are static, take the caller's Context and report
 * failures with a short toast.
 */
package com.syvovio.superapp.getui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 应用启动工具类 - 启动已安装应用,未安装时跳转应用市场
 */
public class AppLaunchUtils {

    // 应用别名到候选包名的映射表
    private static final Map<String, List<String>> APP_FALLBACK_MAP = new HashMap<String, List<String>>() {{
        // Order matters: launchApp launches the first installed entry, and the store step uses
        // entry 0 when no package name was passed.
        put("抖音", Arrays.asList(
                "com.ss.android.ugc.aweme",
                "com.ss.android.ugc.aweme.lite",
                "com.ss.android.ugc.livelite"
        ));
        put("快手", Arrays.asList(
                "com.smile.gifmaker",
                "com.kuaishou.nebula"
        ));
        put("爱奇艺", Arrays.asList(
                "com.qiyi.video",
                "org.qiyi.video.lite",
                "com.qiyi.video.pad"
        ));
    }};

    // 厂商应用市场映射表 - HONOR由特殊处理逻辑处理
    private static final Map<String, String> MANUFACTURER_TO_MARKET = new HashMap<String, String>() {{
        // Keys are upper-case because getNormalizedManufacturer trims and upper-cases the reported
        // manufacturer before lookup.
        put("HUAWEI", "com.huawei.appmarket");           // 华为应用市场
        put("HONOR", "com.hihonor.appmarket");           // 荣耀应用市场
        put("XIAOMI", "com.xiaomi.market");              // 小米应用商店
        put("REDMI", "com.xiaomi.market");               // 红米也用小米商店
        put("OPPO", "com.oppo.market");                  // OPPO应用商店
        put("REALME", "com.oppo.market");                // REALME映射到OPPO
        put("VIVO", "com.bbk.appstore");                 // VIVO应用商店
        put("SAMSUNG", "com.sec.android.app.samsungapps"); // 三星应用商店
        put("MEIZU", "com.meizu.mstore");                // 魅族应用商店
    }};

    // 通用应用市场URI模板
    private static final String[] GENERIC_MARKET_TEMPLATES = {
            "market://details?id=%s",                                    // 标准市场URI
            "https://app.mi.com/details?id=%s",                         // 小米商店
            "https://appgallery.huawei.com/#/app/%s",                   // 华为商店
            "https://store.oppo.com/cn/app/%s",                         // OPPO商店
            "https://vivomarket.vivo.com.cn/#/detail?appId=%s",        // VIVO商店
            "https://sj.qq.com/myapp/detail.htm?apkName=%s",           // 应用宝
            "https://play.google.com/store/apps/details?id=%s"         // Google Play
    };

    /**
     * 启动应用(支持包名以及应用别名,包名启动不了时使用应用别名兜底)
     *
     * @param context 上下文
     * @param pkgName 应用包名
     * @param appName 应用别名(包名无法启动时用于匹配候选包名)
     */
    public static void launchApp(Context context, String pkgName, String appName) {
        // A null context returns before any package lookup or toast, since both need it.
        if (context == null) {
            Log.e("AppLaunchUtils", "上下文为空");
            return;
        }

        // 1. 首选尝试直接启动包名
        if (!TextUtils.isEmpty(pkgName) && isAppInstalled(context, pkgName)) {
            launchPackage(context, pkgName);
            return;
        }

        // 2. 匹配不到包名,若存在别名,则使用别名匹配
        if (!TextUtils.isEmpty(appName)) {
            List<String> fallbackList = APP_FALLBACK_MAP.get(appName);
            if (fallbackList != null && !fallbackList.isEmpty()) {
                for (String fallbackPkg : fallbackList) {
                    // Example: if the first candidate is missing and the second is installed, the
                    // loop launches the second and returns.
                    if (isAppInstalled(context, fallbackPkg)) {
                        launchPackage(context, fallbackPkg);
                        return;
                    }
                }
            }
        }

        // 3. 跳转应用商店逻辑
        String targetPkg = pkgName;
        // 包名为空,但别名不为空的,则用兜底包名去应用市场跳转
        if (TextUtils.isEmpty(targetPkg) && !TextUtils.isEmpty(appName)) {
            // A non-empty but uninstalled pkgName stays the store target; the alias only supplies
            // one when pkgName is empty, and then it is the first candidate.
            List<String> fallbackList = APP_FALLBACK_MAP.get(appName);
            if (fallbackList != null && !fallbackList.isEmpty()) {
                targetPkg = fallbackList.get(0);
            }
        }

        // 4. 需跳转应用商店,但包名为空的,提示错误
        if (TextUtils.isEmpty(targetPkg)) {
            // Reached when both inputs are empty, or when the package is empty and the alias is
            // not in the table.
            showError(context, "无法确定目标应用包名");
            return;
        }
        goToAppMarket(context, targetPkg);
    }

    /**
     * 检查应用是否已安装
     * @param packageName 应用包名
     * @return true-已安装, false-未安装
     */
    private static boolean isAppInstalled(Context context,String packageName) {
        try {
            // Flag 0 asks for no extra details; only whether the lookup throws matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 启动指定包名的应用
     * @param packageName 应用包名
     */
    private static void launchPackage(Context context,String packageName) {
        PackageManager pm = context.getPackageManager();
        // Null when the package has no launcher activity, even though it is installed.
        Intent launchIntent = pm.getLaunchIntentForPackage(packageName);

        if (launchIntent != null) {
            // NEW_TASK lets the start work from a context that is not an activity.
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launchIntent);
        } else {
            showError(context,"无法启动应用：" + packageName);
        }
    }

    /**
     * 跳转应用商店(厂商市场优先)
     * - 厂商市场已处理(跳转成功或已提示)时直接结束
     * - 否则降级到通用市场
     */
    private static void goToAppMarket(Context context,String packageName) {
        // True means the flow is finished: a market opened or a hint was shown.
        boolean handle = tryManufacturerSpecificMarket(context,packageName);
        if (handle) return;

        goToGenericMarket(context,packageName);
    }

    /**
     * 尝试使用厂商特定市场,实现国产手机同厂商设备优先跳转本厂商市场
     * @return true-已处理,false-失败需降级
     */
    private static boolean tryManufacturerSpecificMarket(Context context,String packageName) {
        String manufacturer = getNormalizedManufacturer();

        // 荣耀设备独立逻辑：优先尝试荣耀市场
        if ("HONOR".equals(manufacturer)) {
            // 荣耀市场包名优先级：com.hihonor.appmarket > com.huawei.appmarket（华为市场作为备选）
            String[] honorMarkets = new String[]{"com.hihonor.appmarket", "com.huawei.appmarket"};
            // marketInstalled separates no store present (toast and stop) from a store present
            // that could not open the page (fall back to the generic store).
            boolean marketInstalled = false;
            for (String targetPkg : honorMarkets) {
                // Stores are tried in array order; one that cannot resolve the intent or throws
                // moves the loop on to the next.
                if (isAppInstalled(context,targetPkg)) {
                    marketInstalled = true;
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // 使用 appmarket:// 协议
                        intent.setData(Uri.parse("appmarket://details?id=" + packageName));
                        intent.setPackage(targetPkg);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        // resolveActivity returns null when the store has no activity for this
                        // URI, so startActivity is only called when a target exists.
                        if (intent.resolveActivity(context.getPackageManager()) != null) {
                            context.startActivity(intent);
                            return true; // 成功启动，停止尝试
                        }
                    } catch (Exception e) {
                        Log.e("AppLaunchUtils", "HONOR market (" + targetPkg + ") jump failed: " + e.getMessage());
                    }
                }
            }
            // 未安装任何荣耀市场，提示安装
            if (!marketInstalled) {
                showError(context, "请先安装荣耀应用市场");
                // Returning true here also keeps goToAppMarket from trying the generic store.
                return true; // 停止后续降级
            }
            // 尝试过荣耀市场后失败（已安装或URI异常），返回false允许降级到通用市场
            return false;
        }
        // 根据映射表获取目标市场包名(其他厂商逻辑)
        String targetPkg = MANUFACTURER_TO_MARKET.get(manufacturer);
        // A manufacturer missing from the table returns false, so the generic market is tried
        // on such devices.
        if (TextUtils.isEmpty(targetPkg)) {
            return false;
        }
        // 检查市场是否已安装
        if (isAppInstalled(context,targetPkg)) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);

                // Only three keys get a URI scheme and target here; other keys found in the table
                // return false from inside the try.
                if ("HUAWEI".equals(manufacturer)) {
                    // 华为市场:使用 appmarket:// 协议
                    intent.setData(Uri.parse("appmarket://details?id=" + packageName));
                    intent.setPackage(targetPkg);
                } else if ("XIAOMI".equals(manufacturer) || "REDMI".equals(manufacturer)) {
                    // 小米市场:使用 market:// 协议 + className
                    intent.setData(Uri.parse("market://details?id=" + packageName));
                    // setClassName pins one activity of the store instead of letting the package
                    // pick a handler.
                    intent.setClassName(targetPkg, "com.xiaomi.market.ui.AppDetailActivity");
                } else if ("MEIZU".equals(manufacturer)) {
                    // 魅族:market:// 协议
                    intent.setData(Uri.parse("market://details?id=" + packageName));
                    intent.setPackage(targetPkg);
                } else {
                    // 其他厂商(OPPO/VIVO等):降级到通用 market://
                    return false;
                }

                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // 检查Intent是否可以解析
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(intent);
                    return true; // 成功启动
                }
            } catch (Exception e) {
                // After a logged exception control reaches the final return false.
                Log.e("AppLaunchUtils", manufacturer + " market jump failed, fallback: " + e.getMessage());
            }
        }
        else{
            // The manufacturer's own market is not installed; returning false falls back to the
            // generic market.
            return false;
        }
        // Also reached when the built intent did not resolve.
        return false; // 需要降级
    }

    /**
     * 跳转通用应用市场(降级方案)
     */
    private static void goToGenericMarket(Context context,String packageName) {
        // 尝试标准market://协议
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Checking resolution first means the web URL is tried whenever no app handles market:
        // URIs.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            try {
                context.startActivity(intent);
                return;
            } catch (Exception e) {
                Log.e("AppLaunchUtils", "Generic market:// failed: " + e.getMessage());
            }
        }
        // 尝试Google Play(Fallback到海外市场)
        Uri uri1 = Uri.parse("https://play.google.com/store/apps/details?id=" + packageName);
        Intent intent1 = new Intent(Intent.ACTION_VIEW, uri1);
        intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // No resolution check here; if no handler exists the start throws and the user gets
            // the manual-install toast.
            context.startActivity(intent1);
        } catch (Exception e) {
            showError(context,"无法跳转到应用商店，请手动安装");
        }
    }

    /**
     * 获取归一化的厂商名称(处理子品牌映射)
     */
    private static String getNormalizedManufacturer() {
        // Trimming and upper-casing make the lookup match table keys whatever case the device
        // reports; one key is then remapped to another before lookup.
        String manufacturer = Build.MANUFACTURER.trim().toUpperCase();
        // REALME归为OPPO集团
        if ("REALME".equals(manufacturer)) {
            return "OPPO";
        }
        return manufacturer;
    }

    /**
     * 显示错误提示
     * @param msg 提示信息
     */
    private static void showError(Context context, String msg) {
        // Every failure path in this class ends here, so the user always sees why nothing opened.
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    // 若暂时无法传别名,保留兼容旧方法
    @Deprecated
    public static void launchApp(Context context,String pkgName) {
        // A null alias means only the package step and the store step run.
        launchApp(context,pkgName, null);
    }
}
