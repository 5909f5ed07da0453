/*
 * Builds one Glide key per package name from the app's version code and keeps it in a static
 * concurrent map for the life of the process. obtain checks the map first. On a miss it reads
 * package info through getPackageInfo2 and turns it into a string with getVersionString. It then
 * keeps whichever key reached the map first.
 */
package app.cache.key;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.Key;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public final class PackageSignatureCache {
  private static final ConcurrentMap<String, Key> signatureCache =
      new ConcurrentHashMap<>();
  @Nullable
  private static PackageInfo getPackageInfo2(@NonNull Context context) {
    try {
      return context.getPackageManager().getPackageInfo(context.getPackageName(), 0 /*flags*/);
    } catch (PackageManager.NameNotFoundException e) {
      Log.e("AppVersionSignature", "Cannot resolve info for" + context.getPackageName(), e);
    }
    return null;
  }
  @NonNull
  private static String getVersionString(@Nullable PackageInfo packageInfo) {
    // When package info can't be read, a random UUID is used instead, so the key matches none from
    // earlier runs. Because the key is cached, it still stays fixed within this process.
    return packageInfo != null ? String.valueOf(packageInfo.versionCode) : UUID.randomUUID().toString();
  }
  @NonNull
  private static Key createSignature(@NonNull Context context) {
    final String versionCode = getVersionString(getPackageInfo2(context));
    return new ObjectKey(versionCode);
  }
  public static Key obtain(@NonNull final Context context) {
    // One signature is cached per package name.
    String packageName = context.getPackageName();
    Key result = signatureCache.get(packageName);
    if (result == null) {
      result = createSignature(context);
      // Two threads can both miss and each create a key. putIfAbsent keeps the first one stored
      // and the later caller returns that one, so all callers share a single key.
      Key alreadyCreated =
          signatureCache.putIfAbsent(packageName, result);
      if (alreadyCreated != null) {
        result = alreadyCreated;
      }
    }
    return result;
  }
}
