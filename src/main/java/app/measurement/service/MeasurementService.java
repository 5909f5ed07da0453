/*
 * Declares the binder-facing measurement operations; MeasurementServiceStub implements it and maps
 * each incoming transaction code to one of these methods after unpacking the arguments from the
 * parcel. Most calls carry the calling app's zzp, events come as zzas, user properties as zzkl and
 * conditional properties as zzaa.
 */
package app.measurement.service;

import android.os.Bundle;
import android.os.IInterface;

import com.google.android.gms.measurement.internal.zzaa;
import com.google.android.gms.measurement.internal.zzas;
import com.google.android.gms.measurement.internal.zzkl;
import com.google.android.gms.measurement.internal.zzp;

import java.util.List;

/**
 * An interface for communicating with GMP.
 */
public interface MeasurementService extends IInterface {
  void notifyAppStart(zzp appInfo);

  void logEvent(zzas event, zzp appInfo);

  void logEventWithSource(zzas event, String packageName, String source);

  /**
   * Transaction code 10 fills these from a long and three strings, in parcel order.
   */
  void logTimedEvent(long test, String test1, String test2, String test3);

  void setDefaultEventParams(Bundle params, zzp appInfo);

  void setUserProperty(zzkl userAttribute, zzp appInfo);

  /**
   * Code 9 sends the returned array back to the caller as a byte array.
   */
  byte[] computeEventBytes(zzas event, String packageName);

  void registerApp(zzp appInfo);

  String getAppInstanceId(zzp appInfo);

  void deleteAppData(zzp appInfo);

  void setConditionalUserProperty(zzaa conditionalProperty, zzp appInfo);

  void clearConditionalUserProperty(zzaa conditionalProperty);

  void updateAppConfig(zzp appInfo);

  List<zzaa> getConditionalUserProperties(String packageName, String origin,
                                          zzp appInfo);

  List<zzaa> getConditionalUserPropertiesFor(String packageName,
                                             String origin, String name);

  /**
   * Code 7 writes the returned list back to the caller as a typed list.
   */
  List<zzkl> getUserProperties(zzp appInfo, boolean includeInternal);

  List<zzkl> getUserAttributes(String packageName, String origin,
                               String name, boolean includeInternal);

  List<zzkl> getUserPropertiesFor(String packageName, String name,
                                  boolean includeInternal, zzp appInfo);
}
