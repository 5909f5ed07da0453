/*
 * Keeps the app's locally stored passes in step with the server's payment records, and drives
 * purchase validation and restore flows. validatePurchase and restorePurchases send encrypted
 * requests and then call syncPasses. syncPasses merges the server's newest payment for each pass
 * type into native storage and clears local passes the server no longer reports. In restore mode
 * it may go on through sendCouponRestore, sendCouponRestoreWithAccount and
 * DreamWorld.restoreStarPass before finishing. The shared stage field blocks overlapping syncs,
 * and notifyResult is the common exit that returns it to STEP_IDLE and reports to callbackHandler
 * or closes the current layer.
 */
package subscription;

import Bluepin.lib.NDKActivity;
import Bluepin.lib.NativeMethod;

import app.content.PassTypes;
import app.core.CryptoUtil;
import app.account.LoginFlowManager;
import app.navigation.LayerNavigator;
import app.util.AppUtils;
import app.util.Logger;

import android.os.Handler;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.BillingResult;
import com.tellavex.BSC.Layer.PurchaseLayer.BSC_PurchaseLayer;
import com.tellavex.kidsworld.common.DreamWorld;
import com.tellavex.kidsworld.common.PurchaseManager;
import com.tellavex.ui.main.MainLayer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PassManager {
	/**
	 * Gets message what=1 on success and what=0 on failure from notifyResult; when null,
	 * notifyResult closes the current layer through scheduleClose instead.
	 */
	public Handler callbackHandler = null;

	public final int RESULT_OK = 0;
	public final int RESULT_PENDING = 1;
	public final int RESULT_FAILED = 2;

	/**
	 * Values for stage: VALIDATING while a syncPasses request is in flight, RESTORING during a
	 * coupon restore, CHECKING when an account coupon restore found new passes and a star pass
	 * check was started, DONE when a star pass check was started with nothing left to sync.
	 */
	public final int STEP_IDLE = 0;
	public final int STEP_VALIDATING = 1;
	public final int STEP_RESTORING = 2;
	public final int STEP_CHECKING = 3;
	public final int STEP_DONE = 4;

	/**
	 * Any value other than STEP_IDLE makes syncPasses return at once, so every flow must end in
	 * notifyResult or an explicit reset to STEP_IDLE, or later syncs are ignored.
	 */
	private int stage = STEP_IDLE;
	/**
	 * Only touched in syncPasses, where STEP_VALIDATING is moved on to STEP_RESTORING on entry.
	 */
	public int restoreStep = STEP_IDLE;
	/**
	 * Set outside this class; restorePurchases reads both to choose which dialog to show for
	 * status 10141, then clears them.
	 */
	public boolean canRestoreByAccount = false;
	public boolean alreadyPurchased = false;

	static PassManager instance;

	/**
	 * Lazily creates one shared instance on first call; the callbacks also reach the manager
	 * through here.
	 */
	public static PassManager getinstance() {
		if (instance == null) {
			instance = new PassManager();
		}
		return instance;
	}

	/**
	 * The payload is encrypted before sending, and the response is decrypted inside
	 * checkResponseStatus.
	 */
	public void validatePurchase(JSONObject param, Purchase purchase) {
		String encryptedParam = CryptoUtil.encryptString(param.toString());
		Logger.i("구독정보 " + encryptedParam);

		NDKActivity.m_retrofit.getGoogleSubscriptionApi().requestGoogleSubscription(encryptedParam)
				.enqueue(new Callback<String>() {
					@Override
					public void onFailure(Call<String> call, Throwable t) {
						Logger.i("구독정보 실패 " + t.getMessage());
						NDKActivity.ShowDialog("purchaseerror_validateerror", 2, -1);
					}

					@Override
					public void onResponse(Call<String> call, Response<String> response) {
						// -1 means no usable status (HTTP failure, empty body or no status field),
						// so only 0 and server error codes reach the inner branch.
						int statusCode = checkResponseStatus(response, true);
						if (statusCode != -1) {
							if (statusCode == 0) {
								// The purchase is acknowledged only after the server accepts it;
								// the acknowledge callback then re-syncs passes.
								PurchaseManager.getInstance().acknowledgePurchase(purchase, result -> onAcknowledged(result));
							} else {
								if (!LoginFlowManager.getInstance().handleLoginError(statusCode, false)) {
									NDKActivity.ShowDialog("purchaseerror_validateerror", 2, -1);
								}
							}
						} else {
							NDKActivity.ShowDialog("purchaseerror_validateerror", 2, -1);
						}
					}

					// Ignores the BillingResult, so a sync follows whether or not acknowledgement
					// succeeded.
					private static void onAcknowledged(BillingResult result) {
						PassManager.getinstance().syncPasses(false);
					}
				});
	}

	/**
	 * With isRestoreMode false it always ends in notifyResult. With it true, a started coupon
	 * restore or star pass check takes over and finishes the flow later.
	 */
	public void syncPasses(final boolean isRestoreMode) {
		if (this.restoreStep == STEP_VALIDATING) {
			this.restoreStep = STEP_RESTORING;
		}
		// Checked after the restoreStep update, so a call that is dropped here still advances
		// restoreStep.
		if (this.stage != STEP_IDLE) {
			return;
		}

		this.canRestoreByAccount = false;
		this.alreadyPurchased = false;
		// Set before the request is enqueued, so calls made while it is in flight return at the
		// guard above.
		this.stage = STEP_VALIDATING;

		try {
			JSONObject param = new JSONObject();
			if (AppUtils.UserSession.hasAccountToken()) {
				param.put("account_token", AppUtils.UserSession.getAccountToken());
			}
			param.put("client_id", AppUtils.DeviceState.getClientId());

			String encryptedParam = CryptoUtil.encryptString(param.toString());
			NDKActivity.m_retrofit.getPaymentStatusApi().requestPaymentStatus(encryptedParam)
					.enqueue(new Callback<String>() {
						@Override
						public void onFailure(Call<String> call, Throwable t) {
							Logger.i("구독정보 실패 " + t.getMessage());
							if (t.getMessage() != null && t.getMessage().contains("timeout")) {
								NDKActivity.ShowDialog("no_response", 0, -1);
							}
							notifyResult(false);
						}

						@Override
						public void onResponse(Call<String> call, Response<String> response) {
							int statusCode = checkResponseStatus(response, true);
							if (statusCode != 0) {
								if (!LoginFlowManager.getInstance().handleLoginError(statusCode, false)) {
									if (LayerNavigator.getinstance().currentLayer instanceof BSC_PurchaseLayer) {
										NDKActivity.ShowDialog("purchaseerror_validateerror", 2, -1);
									}
								}
								notifyResult(false);
							} else {
								try {
									// Keyed by the native pass name. A pass whose JSON fails to
									// parse gets null from parsePassInfo, and setting its
									// serviceType throws into the empty catch, so it is skipped.
									HashMap<String, PassInfo> localPasses = new HashMap<>();
									List<String> serviceTypes = NativeMethod.getAllPassName();
									if (serviceTypes != null) {
										for (int i = 0; i < serviceTypes.size(); i++) {
											String passJson = NativeMethod.getPassInfoJson(serviceTypes.get(i));
											if (passJson != null) {
												try {
													JSONObject json = new JSONObject(passJson);
													PassInfo pass = parsePassInfo(json);
													pass.serviceType = serviceTypes.get(i);
													localPasses.put(pass.serviceType, pass);
												} catch (Exception e) {}
											}
										}
									}

									String decrypted = CryptoUtil.decryptString(response.body());
									Logger.i("구독정보 " + decrypted);

									JSONObject responseJson = new JSONObject(decrypted);
									ArrayList<PassInfo> serverPasses = new ArrayList<>();

									HashMap<String, JSONObject> latestPasses = new HashMap<>();

									// Reduces the payments array to one payment per pass_type, the
									// one with the latest start_date.
									if (responseJson.has("data")) {
										JSONObject dataJson = responseJson.getJSONObject("data");
										if (dataJson.has("payments")) {
											try {
												JSONArray paymentsArray = dataJson.getJSONArray("payments");
												int paymentCount = paymentsArray.length();

												for (int i = 0; i < paymentCount; i++) {
													JSONObject payment = paymentsArray.getJSONObject(i);
													String passType = payment.getString("pass_type");
													if (!latestPasses.containsKey(passType)) {
														latestPasses.put(passType, payment);
													} else {
														JSONObject existingPayment = latestPasses.get(passType);
														if (existingPayment != null) {
															String existingStartDate = existingPayment.optString("start_date");
															String currentStartDate = payment.optString("start_date");
															// Plain string comparison: a payment replaces the
															// stored one only when its start_date sorts strictly
															// after it, so equal strings keep the first entry in
															// array order.
															if (existingStartDate.compareTo(currentStartDate) < 0) {
																latestPasses.put(passType, payment);
															}
														}
													}
												}

												for (String passType : latestPasses.keySet()) {
													JSONObject payment = latestPasses.get(passType);
													PassInfo passInfo = parsePassInfo(payment);
													passInfo.serviceType = PassTypes.getServiceTypeByPassType(passInfo.passType);
													serverPasses.add(passInfo);
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}

									HashMap<String, PassInfo> couponRestorePasses = new HashMap<>();
									boolean needCheckStarPass = false;

									// Server passes win. A new service type or a changed billing
									// id is written outright, and a matching billing id is
									// rewritten only when the end time differs.
									for (int i = 0; i < serverPasses.size(); i++) {
										PassInfo serverPass = serverPasses.get(i);
										PassInfo localPass = localPasses.get(serverPass.serviceType);
										if (localPass == null) {
											// endTime is in milliseconds and native storage takes
											// seconds, e.g. 1700000000000 becomes 1700000000.
											NativeMethod.setPassInfo(serverPass.serviceType, serverPass.endTime / 1000, serverPass.billingType, serverPass.infoJson);
										} else {
											// The replaced local pass is not lost: a coupon pass
											// is queued for coupon restore, any other billing type
											// marks a star pass check.
											if (!serverPass.billingId.equals(localPass.billingId)) {
												NativeMethod.setPassInfo(serverPass.serviceType, serverPass.endTime / 1000, serverPass.billingType, serverPass.infoJson);
												if (localPass.billingType.equals("coupon")) {
													couponRestorePasses.put(localPass.billingId, localPass);
												} else {
													needCheckStarPass = true;
												}
											} else {
												if (serverPass.endTime != localPass.endTime) {
													NativeMethod.setPassInfo(serverPass.serviceType, serverPass.endTime / 1000, serverPass.billingType, serverPass.infoJson);
												}
											}
											// Removing each matched entry leaves localPasses
											// holding only passes the server did not report.
											localPasses.remove(localPass.serviceType);
										}
									}

									boolean hasExpiredPass = false;
									if (localPasses.size() > 0) {
										// Expiry is judged against the response's Date header, not
										// the device clock, unless the header is missing.
										Date serverDate = response.headers().getDate("date");
										long nowTime = toServerTime(serverDate);
										for (PassInfo passInfo : localPasses.values()) {
											if (passInfo.endTime <= nowTime) {
												hasExpiredPass = true;
											} else {
												if (passInfo.billingType.equals("coupon")) {
													couponRestorePasses.put(passInfo.billingId, passInfo);
												} else {
													needCheckStarPass = true;
												}
											}
											// Every leftover is cleared whether expired or not;
											// live ones are only queued for restore or flagged for
											// a star pass check.
											NativeMethod.resetPass(passInfo.serviceType);
										}
									}

									if (hasExpiredPass) {
										NDKActivity.ShowDialog("expired_star_pass", 2, -1);
									}

									if (isRestoreMode) {
										if (couponRestorePasses.size() > 0) {
											// true means a request was enqueued and its callback
											// now owns completion; false falls through to the star
											// pass check.
											if (sendCouponRestore(couponRestorePasses, needCheckStarPass)) {
												return;
											}
										}
										if (needCheckStarPass) {
											// Left non-idle so no sync starts meanwhile;
											// retryRestore or a restorePurchases callback later
											// sees STEP_DONE and calls notifyResult.
											stage = STEP_DONE;
											DreamWorld.restoreStarPass(true);
											return;
										}
									}
									notifyResult(true);
								} catch (Exception e) {
									e.printStackTrace();
									notifyResult(false);
								}
							}
						}
					});
		} catch (Exception e) {
			notifyResult(false);
		}
	}

	/**
	 * Every outcome goes on to either notifyResult(true) or a fresh syncPasses(false), depending
	 * on whether a star pass check already finished the work (STEP_DONE).
	 */
	public void restorePurchases(JSONObject param) {
		String encryptedParam = CryptoUtil.encryptString(param.toString());
		Logger.i("복원 : " + encryptedParam);

		NDKActivity.m_retrofit.getGoogleSubscriptionRestoreApi().requestGoogleSubscriptionRestore(encryptedParam)
				.enqueue(new Callback<String>() {
					@Override
					public void onFailure(Call<String> call, Throwable t) {
						if (stage == STEP_DONE) {
							notifyResult(true);
						} else {
							stage = STEP_IDLE;
							syncPasses(false);
						}
					}

					@Override
					public void onResponse(Call<String> call, Response<String> response) {
						int statusCode = checkResponseStatus(response, true);
						Logger.i("statusCode : " + statusCode);
						// A server error code is passed to the login handler, then control falls
						// through to the shared finish below.
						if (statusCode > 0) {
							LoginFlowManager.getInstance().handleLoginError(statusCode, false);
						} else if (statusCode == 0) {
							String decrypted = CryptoUtil.decryptString(response.body());
							Logger.i("RestoreProcess 완료 : " + decrypted);

							try {
								JSONObject responseJson = new JSONObject(decrypted);
								if (!responseJson.isNull("data")) {
									JSONArray dataArray = responseJson.getJSONArray("data");
									boolean hasAlreadyPurchased = false;
									boolean hasNewPasses = false;
									for (int i = 0; i < dataArray.length(); i++) {
										JSONObject item = dataArray.getJSONObject(i);
										if (!item.isNull("status")) {
											int status = item.getInt("status");
											// Items with status 10141 and items with status 0 are
											// tallied separately; other statuses and items without
											// a status are ignored.
											if (status == 10141) {
												hasAlreadyPurchased = true;
											} else if (status == 0) {
												hasNewPasses = true;
											}
										}
									}
									if (hasAlreadyPurchased) {
										if (alreadyPurchased) {
											NDKActivity.ShowDialog("already_purchase", 2, -1);
										} else if (canRestoreByAccount) {
											NDKActivity.ShowDialog("cantrestorebyaccount", 2, -1);
										}
										alreadyPurchased = false;
										canRestoreByAccount = false;
									}
									// STEP_CHECKING means an account coupon restore found new
									// passes, so a re-sync is needed even when this response adds
									// none.
									if (hasNewPasses || stage == STEP_CHECKING) {
										stage = STEP_IDLE;
										syncPasses(false);
									} else {
										notifyResult(true);
									}
									// Skips the shared finish below; an unparsable body or null
									// data reaches it instead.
									return;
								}
							} catch (Exception e) {}
						}
						if (stage == STEP_DONE) {
							notifyResult(true);
						} else {
							stage = STEP_IDLE;
							syncPasses(false);
						}
					}
				});
	}

	/**
	 * Returns true only when the request was enqueued, in which case the callback finishes the
	 * flow; false tells syncPasses to continue itself.
	 */
	boolean sendCouponRestore(HashMap<String, PassInfo> couponPasses, boolean needCheckStarPass) {
		JSONObject param = new JSONObject();
		JSONArray couponList = new JSONArray();
		Iterator<String> iterator = couponPasses.keySet().iterator();
		while (iterator.hasNext()) {
			try {
				JSONObject item = new JSONObject();
				item.put("billing_id", iterator.next());
				couponList.put(item);
			} catch (Exception e) {}
		}

		// Keys come from billing ids, so duplicates collapse and an empty map yields no request.
		if (couponList.length() == 0) {
			return false;
		}

		try {
			this.stage = STEP_RESTORING;
			param.put("coupon_list", couponList);

			// Unlike the other calls, this body is sent and read unencrypted, which is why
			// checkResponseStatus gets false.
			NDKActivity.m_retrofit.getCouponRestoreIdsApi().requestCouponRestoreIds(param.toString())
					.enqueue(new Callback<String>() {
						@Override
						public void onResponse(Call<String> call, Response<String> response) {
							if (checkResponseStatus(response, false) == 0) {
								try {
									String responseBody = response.body();
									JSONObject responseJson = new JSONObject(responseBody);
									if (!responseJson.isNull("data")) {
										String clientId = AppUtils.DeviceState.getClientId();
										JSONArray dataArray = responseJson.getJSONArray("data");
										for (int i = 0; i < dataArray.length(); i++) {
											JSONObject item = dataArray.getJSONObject(i);
											String mappedClientId = item.getString("client_id");
											// A coupon bound to another client id is cleared
											// locally and dropped; a billing id missing from the
											// map throws and falls through to the finish below.
											if (!clientId.equals(mappedClientId)) {
												NativeMethod.resetPass(couponPasses.get(item.getString("billing_id")).serviceType);
												couponPasses.remove(item.getString("billing_id"));
											}
										}
										// Coupons still bound to this device are retried through
										// the account-based request.
										if (couponPasses.size() > 0) {
											if (sendCouponRestoreWithAccount(couponPasses, needCheckStarPass)) {
												return;
											}
										}
									}
								} catch (Exception e) {}
							}
							if (needCheckStarPass) {
								stage = STEP_DONE;
								DreamWorld.restoreStarPass(true);
							} else {
								notifyResult(true);
							}
						}

						@Override
						public void onFailure(Call<String> call, Throwable t) {
							if (needCheckStarPass) {
								stage = STEP_DONE;
								DreamWorld.restoreStarPass(true);
							} else {
								notifyResult(true);
							}
						}
					});
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Parses "yyyy-MM-dd HH:mm:ss" into epoch milliseconds, falling back to a plain number when
	 * the text is already in milliseconds. A NumberFormatException from that fallback escapes to
	 * the caller, and other failures give 0.
	 */
	long parseTime(String timeStr) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// GMT0 is used here, while toServerTime uses GMT9.
		formatter.setTimeZone(TimeZone.getTimeZone("GMT0"));
		try {
			Date date = formatter.parse(timeStr);
			return date.getTime();
		} catch (ParseException e) {
			long time = Long.valueOf(timeStr);
			return time;
		} catch (Exception e) {}
		return 0;
	}

	long toServerTime(Date serverDate) {
		if (serverDate != null) {
			SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			fmt.setTimeZone(TimeZone.getTimeZone("GMT9"));
			try {
				// Formatting and parsing with the same formatter and zone returns the header's
				// instant with any sub-second part dropped.
				Date localDate = fmt.parse(fmt.format(serverDate));
				return localDate.getTime();
			} catch (Exception e) {}
		}
		// Falls back to the device clock when the response has no Date header or the round trip
		// fails.
		return Calendar.getInstance().getTime().getTime();
	}

	/**
	 * Mutates the given JSON: end_date is replaced by its millisecond value, so stored infoJson
	 * carries digits that parseTime reads through its numeric fallback. Any missing field gives
	 * null.
	 */
	PassInfo parsePassInfo(JSONObject json) {
		try {
			PassInfo pass = new PassInfo();
			if (json.isNull("status")) {
				pass.status = 0;
			} else {
				pass.status = json.getInt("status");
			}
			pass.passType = json.getString("pass_type");
			pass.billingType = json.getString("billing_type");
			pass.billingId = json.getString("billing_id");
			pass.endTime = parseTime(json.getString("end_date"));
			json.remove("end_date");
			json.put("end_date", String.valueOf(pass.endTime));
			pass.serviceType = PassTypes.getServiceTypeByPassType(pass.passType);
			pass.infoJson = json.toString();
			return pass;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Same contract as sendCouponRestore, but sends the account token when present plus this
	 * device's client id, so coupons can be restored by account.
	 */
	boolean sendCouponRestoreWithAccount(HashMap<String, PassInfo> couponPasses, Boolean needCheckStarPass) {
		try {
			JSONObject param = new JSONObject();
			if (AppUtils.UserSession.hasAccountToken()) {
				param.put("account_token", AppUtils.UserSession.getAccountToken());
			}
			param.put("client_id", AppUtils.DeviceState.getClientId());
			JSONArray couponList = new JSONArray();
			Iterator<String> iterator = couponPasses.keySet().iterator();
			while (iterator.hasNext()) {
				try {
					JSONObject item = new JSONObject();
					item.put("billing_id", iterator.next());
					couponList.put(item);
				} catch (Exception e) {}
			}
			if (couponList.length() == 0) {
				return false;
			}
			param.put("coupon_list", couponList);

			String paramString = param.toString();
			NDKActivity.m_retrofit.getCouponRestoreApi().requestCouponRestore(paramString)
					.enqueue(new Callback<String>() {
						@Override
						public void onFailure(Call<String> call, Throwable t) {
							if (needCheckStarPass) {
								stage = STEP_DONE;
								DreamWorld.restoreStarPass(true);
							} else {
								notifyResult(true);
							}
						}

						@Override
						public void onResponse(Call<String> call, Response<String> response) {
							if (checkResponseStatus(response, false) == 0) {
								Boolean alreadyRegistered = false;
								boolean hasNewPasses = false;
								try {
									String responseBody = response.body();
									JSONObject responseJson = new JSONObject(responseBody);
									if (!responseJson.isNull("data")) {
										JSONArray dataArray = responseJson.getJSONArray("data");
										for (int i = 0; i < dataArray.length(); i++) {
											JSONObject item = dataArray.getJSONObject(i);
											if (!item.isNull("status")) {
												int status = item.getInt("status");
												if (status == 10141) {
													alreadyRegistered = true;
												} else if (status == 0) {
													hasNewPasses = true;
												}
											}
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								// Only shows a dialog; passes with status 10141 do not change the
								// path taken below.
								if (alreadyRegistered) {
									NDKActivity.ShowDialog("alreadyregistervippass", 2, -1);
								}
								// New passes with a star pass check pending set STEP_CHECKING, so
								// the later retryRestore or restorePurchases callback re-syncs
								// instead of just finishing.
								if (needCheckStarPass) {
									if (hasNewPasses) {
										stage = STEP_CHECKING;
									} else {
										stage = STEP_DONE;
									}
									DreamWorld.restoreStarPass(true);
								} else {
									if (hasNewPasses) {
										stage = STEP_IDLE;
										syncPasses(false);
									} else {
										notifyResult(true);
									}
								}
							} else if (needCheckStarPass) {
								stage = STEP_DONE;
								DreamWorld.restoreStarPass(true);
							} else {
								notifyResult(true);
							}
						}
					});
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * E.g. a body that decodes to {"status":0} gives 0; an HTTP error, null body, bad JSON or null
	 * status gives -1.
	 */
	int checkResponseStatus(Response<String> response, boolean isEncrypted) {
		int result = -1;
		if (response.isSuccessful() && response.body() != null) {
			String responseBody = isEncrypted ? CryptoUtil.decryptString(response.body()) : response.body();
			try {
				JSONObject responseJson = new JSONObject(responseBody);
				if (!responseJson.isNull("status")) {
					result = responseJson.getInt("status");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Clears every native pass and, if the main layer is showing, pauses its presenters; errors
	 * from the layer are only logged.
	 */
	public void resetAllPasses() {
		NativeMethod.resetAllPass();
		try {
			if (LayerNavigator.getinstance().currentLayer instanceof MainLayer) {
				((MainLayer) LayerNavigator.getinstance().currentLayer).pausePresenters();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Continues a flow paused on a star pass check: STEP_CHECKING re-syncs, any other stage
	 * reports success.
	 */
	public void retryRestore() {
		if (stage == STEP_CHECKING) {
			stage = STEP_IDLE;
			syncPasses(false);
		} else {
			notifyResult(true);
		}
	}

	/**
	 * Resets stage before reporting, so a handler may start a new sync at once.
	 */
	public void notifyResult(boolean success) {
		stage = STEP_IDLE;
		if (callbackHandler != null) {
			if (success) {
				callbackHandler.sendEmptyMessage(1);
			} else {
				callbackHandler.sendEmptyMessage(0);
			}
		} else {
			LayerNavigator.getinstance().scheduleClose();
		}
	}

	/**
	 * One pass, built from server payment JSON or locally stored JSON; serviceType is the native
	 * storage key.
	 */
	class PassInfo {
		int status;
		String passType;
		String billingType;
		String billingId;
		/**
		 * Epoch milliseconds, from parseTime.
		 */
		long endTime;
		String serviceType;
		String infoJson;
	}
}
