/*
 * Dispatches incoming binder transactions to the MeasurementService methods. B1 switches on the
 * transaction code, reads each argument from the data parcel in the order the caller wrote it, and
 * calls the matching abstract method. It then writes a no-exception status and any result into the
 * reply. Subclasses supply the behaviour by implementing MeasurementService.
 */
package app.measurement.service;

import android.os.Bundle;
import android.os.Parcel;

import com.google.android.gms.internal.measurement.n0_2;
import com.google.android.gms.internal.measurement.s_2;
import com.google.android.gms.measurement.internal.zzaa;
import com.google.android.gms.measurement.internal.zzas;
import com.google.android.gms.measurement.internal.zzkl;
import com.google.android.gms.measurement.internal.zzp;

import java.util.List;

public abstract class MeasurementServiceStub extends s_2 implements MeasurementService {
  public MeasurementServiceStub() {
    // Hands the IMeasurementService interface descriptor to the superclass constructor.
    super("com.google.android.gms.measurement.internal.IMeasurementService");
  }
  @Override
  protected final boolean B1(int code, Parcel data, Parcel reply, int flags) {
    // Each case reads its arguments in exactly the order the caller wrote them; moving one read
    // shifts every later value, so swapping the two strings in case 5 would swap packageName and
    // source.
    switch (code) {
      case 1:
        logEvent(n0_2.zzc(data, zzas.CREATOR), n0_2.zzc(data, zzp.CREATOR));
        // The status goes in before any result because a binder reply is read status first, then
        // payload.
        reply.writeNoException();
        break;
      case 2:
        setUserProperty(n0_2.zzc(data, zzkl.CREATOR), n0_2.zzc(data, zzp.CREATOR));
        reply.writeNoException();
        break;
      case 4:
        registerApp(n0_2.zzc(data, zzp.CREATOR));
        reply.writeNoException();
        break;
      case 5:
        logEventWithSource(n0_2.zzc(data, zzas.CREATOR), data.readString(), data.readString());
        reply.writeNoException();
        break;
      case 6:
        deleteAppData(n0_2.zzc(data, zzp.CREATOR));
        reply.writeNoException();
        break;
      case 7:
        // The flag is read after the app info, matching its position in the parcel.
        List<zzkl> userProperties = getUserProperties(n0_2.zzc(data, zzp.CREATOR), n0_2.zza(data));
        reply.writeNoException();
        reply.writeTypedList(userProperties);
        break;
      case 9:
        byte[] eventBytes = computeEventBytes(n0_2.zzc(data, zzas.CREATOR), data.readString());
        reply.writeNoException();
        reply.writeByteArray(eventBytes);
        break;
      case 10:
        logTimedEvent(data.readLong(), data.readString(), data.readString(), data.readString());
        reply.writeNoException();
        break;
      case 11:
        String appInstanceId = getAppInstanceId(n0_2.zzc(data, zzp.CREATOR));
        reply.writeNoException();
        reply.writeString(appInstanceId);
        break;
      case 12:
        setConditionalUserProperty(n0_2.zzc(data, zzaa.CREATOR), n0_2.zzc(data, zzp.CREATOR));
        reply.writeNoException();
        break;
      case 13:
        clearConditionalUserProperty(n0_2.zzc(data, zzaa.CREATOR));
        reply.writeNoException();
        break;
      case 14:
        // Here the flag sits between the two strings and the app info.
        List<zzkl> userPropertiesFor = getUserPropertiesFor(data.readString(), data.readString(),
          n0_2.zza(data), n0_2.zzc(data, zzp.CREATOR));
        reply.writeNoException();
        reply.writeTypedList(userPropertiesFor);
        break;
      case 15:
        List<zzkl> userAttributes = getUserAttributes(data.readString(), data.readString(),
          data.readString(), n0_2.zza(data));
        reply.writeNoException();
        reply.writeTypedList(userAttributes);
        break;
      case 16:
        List<zzaa> conditionalUserProperties = getConditionalUserProperties(data.readString(),
          data.readString(), n0_2.zzc(data, zzp.CREATOR));
        reply.writeNoException();
        reply.writeTypedList(conditionalUserProperties);
        break;
      case 17:
        List<zzaa> conditionalUserPropertiesFor =
          getConditionalUserPropertiesFor(data.readString(), data.readString(), data.readString());
        reply.writeNoException();
        reply.writeTypedList(conditionalUserPropertiesFor);
        break;
      case 18:
        updateAppConfig(n0_2.zzc(data, zzp.CREATOR));
        reply.writeNoException();
        break;
      case 19:
        // The default-parameters Bundle is read the same way as the other parcelable arguments,
        // ahead of the app info.
        setDefaultEventParams(n0_2.zzc(data, Bundle.CREATOR), n0_2.zzc(data, zzp.CREATOR));
        reply.writeNoException();
        break;
      case 20:
        notifyAppStart(n0_2.zzc(data, zzp.CREATOR));
        reply.writeNoException();
        break;
      // Codes not listed, such as 3 and 8, return false to report the transaction as not handled
      // here.
      default:
        return false;
    }
    // true reports that the code was handled and the reply is filled.
    return true;
  }
}
