/*
 * Shows alert dialogs and toasts on the current native activity from Handler messages whose Bundle
 * carries MSG, BTN_TYPE, TAG, ACTION and NOTOUTSIDEDISMISS. dlg_Handler dismisses the previous
 * dialog, builds a new one for the button type, keeps it in al_dlg and reports the user's choice
 * to dialogCaller, which is cleared after each report so that it is answered once. For an OK-only
 * dialog it also posts a delayed copy of the Bundle to DlgTimerHandler, which closes that dialog
 * after three seconds unless a click, a dismissal or a newer non-toast request removes the message
 * first. The flag al_dlg_onclick is shared by the buttons, the timer and the dismiss listener, and
 * records whether a choice was already handled so the dismiss listener knows whether to report.
 * Buttons call dialogCaller directly only when TAG is -1.
 */
package Bluepin.lib;

import app.content.ContentsViewManager;
import app.core.AppConstants;
import app.core.ScreenMetrics;
import app.core.SdCardStorage;
import app.navigation.LayerNavigator;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.tellavex.BSC.Layer.BSC_SubLayer.SubLayer;
import com.tellavex.kidsworld.common.KidsWORLDGGHelper;
import com.tellavex.kidsworld.common.KkzToast;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds only static state, which the handler callbacks and dialog listeners read and write on the
 * thread whose Looper each Handler bound to when the class was initialized.
 */
public class DialogHelper {
	/**
	 * Cleared at the start of every request. When the custom branch has more than two buttons, it
	 * is set to mean that the dialog was already created and shown inside that branch, so the
	 * later generic show is skipped.
	 */
	static boolean dialogPending = false;
	/**
	 * The one dialog being tracked. Each non-toast request dismisses it and replaces it, and
	 * listeners reach the live dialog through this field.
	 */
	public static Dialog al_dlg = null;
	/**
	 * Reset to false for each request and set to true once a button, the timer or a toast has
	 * handled the request. The dismiss listener reads it to decide between only recording the
	 * dismissal and reporting it.
	 */
	public static boolean al_dlg_onclick = false;
	/**
	 * The BTN_TYPE of the latest non-toast request. Toasts leave it alone, so the timer still sees
	 * the type of the dialog that may be on screen.
	 */
	public static int currentBtnType;
	/**
	 * The latest toast. It is dismissed before a new one is shown, so at most one from here is
	 * visible.
	 */
	public static KkzToast k_toast = null;
	/**
	 * Receives the chosen action: the request's ACTION, the literal "dlgcallback_cancel", "" or
	 * null, depending on the button type and how the dialog closed.
	 */
	public interface DialogCaller {
		public void onDialogAction(String action);
	}

	/**
	 * Handles the delayed message posted by the OK-only branch. Because that message is created
	 * with new Message(), its what is 0, which is the code every removeMessages(0) call cancels.
	 */
	public static Handler DlgTimerHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// The Bundle is the original request's, so TAG and ACTION match the dialog that
			// scheduled this timer.
			final Bundle args = msg.getData();
			// If the dialog is already gone, the timer does nothing at all.
			if (al_dlg != null && al_dlg.isShowing()) {
				try {
					if(al_dlg != null){
						// Only an OK-only dialog is closed here. The check uses currentBtnType
						// rather than this message's type.
						if(DialogHelper.currentBtnType == AppConstants.BUTTON_TYPE_YES){
							al_dlg.dismiss();
							al_dlg = null;
						}
					}
					
					// Marks the request as handled, so the dismiss listener that follows treats
					// the closing as answered.
					al_dlg_onclick = true;
					if (args.getInt("TAG") == -1) {
						if (dialogCaller != null) {
							dialogCaller.onDialogAction(args
									.getString("ACTION"));
							dialogCaller = null;
						}
					}

				} catch (Exception e1) {
					Log.d("TIMER ERRER", e1.getMessage());
					al_dlg_onclick = true;
					if (args.getInt("TAG") == -1) {
						if (dialogCaller != null) {
							dialogCaller.onDialogAction(args
									.getString("ACTION"));
							dialogCaller = null;
						}
					}
				}

			}

			// Returning false lets the Handler's own handleMessage run too, and for a plain
			// Handler that does nothing.
			return false;
		}
	});

	/**
	 * The single listener for the current request. Every report sets it to null, so one assignment
	 * is answered at most once even when a button, the timer and the dismiss listener all fire.
	 */
	public static DialogCaller dialogCaller;

	/**
	 * Builds one dialog per message. In order, it cancels a pending timer, resets flags, drops the
	 * previous dialog, checks the activity, builds and shows the dialog for BTN_TYPE, and finally
	 * attaches the shared dismiss listener.
	 */
	public static Handler dlg_Handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			final Bundle args = msg.getData();
			// A new dialog request (not a toast) cancels any pending auto-close from an earlier
			// type-0 dialog, so that timer cannot dismiss or report on the new dialog.
			if (args.getInt("BTN_TYPE") != AppConstants.BUTTON_TYPE_TOAST) {
				DlgTimerHandler.removeMessages(0);
			}
			// Only the custom and SD-card branches set this flag again.
			dialogPending = false;

			try {
				// A toast leaves the current dialog on screen. Any other type replaces it.
				if (al_dlg != null){
					if(args.getInt("BTN_TYPE") == AppConstants.BUTTON_TYPE_TOAST){}else{
						al_dlg.dismiss();
						al_dlg = null;
					}
				}
				al_dlg_onclick = false;

				// With no usable activity, nothing is shown and the method returns, but the
				// previous dialog has already been dismissed above.
				if (NDKActivity.BSC_Activity == null
						|| NDKActivity.BSC_Activity.isFinishing()) {
					return false;
				}
				ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(
						NDKActivity.BSC_Activity,
						android.R.style.Theme_DeviceDefault_Light);

				// Defaults to false when absent. It is applied only after the dialog exists,
				// further down.
				final boolean notOutsideDismiss = args.getBoolean(
						"NOTOUTSIDEDISMISS", false);

				final AlertDialog.Builder builder = new AlertDialog.Builder(
						contextThemeWrapper);

				// The custom branch later overwrites this with text built from JSON.
				builder.setMessage(args.getString("MSG"));
				if (args.getInt("BTN_TYPE") != AppConstants.BUTTON_TYPE_TOAST) {
					currentBtnType = args.getInt("BTN_TYPE");
				}
				// OK-only dialog. Its OK button reports ACTION when TAG is -1, and the dialog also
				// closes by itself after three seconds.
				if (args.getInt("BTN_TYPE") == AppConstants.BUTTON_TYPE_YES) {
					builder.setPositiveButton(NDKActivity.getLocalizedString("ok"),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {

									// Cancels the auto-close so the timer cannot report a second
									// time or close a later dialog.
									DlgTimerHandler.removeMessages(0);
									al_dlg_onclick = true;

									if (args.getInt("TAG") == -1) {
										if (dialogCaller != null) {
											dialogCaller.onDialogAction(args
													.getString("ACTION"));
											dialogCaller = null;
										}

									}
								}
							});
					// Auto-close the dialog after three seconds
					Message m = new Message();
					// The same Bundle travels with the timer message, so the timer reports with
					// this request's TAG and ACTION.
					m.setData(args);
					DlgTimerHandler.sendMessageDelayed(m, 3000);
					builder.setCancelable(true);
					al_dlg = builder.create();
					al_dlg.show();

					// The message view and buttons are looked up only after show(), because
					// AlertDialog builds its content then. The null checks cover layouts without
					// them.
					TextView msgTxt = (TextView) al_dlg.findViewById(android.R.id.message); 
					if (msgTxt != null) {
						// This makes the message 20dip and, below, the buttons 19dip.
						DialogHelper.initTextSize(msgTxt, 17, 20);	
						msgTxt.setGravity(Gravity.TOP | Gravity.LEFT);
					}
					Button btn = ((AlertDialog) al_dlg).getButton(AlertDialog.BUTTON_POSITIVE); 
					if (btn != null) {
						DialogHelper.initTextSize(btn, 17, 19);	
		            	
					}

				} else if (args.getInt("BTN_TYPE") == AppConstants.BUTTON_TYPE_YESNO) {
					// Yes reports ACTION and No reports "dlgcallback_cancel", both only when TAG
					// is -1.
					builder.setPositiveButton(
							NDKActivity.getLocalizedString("yes"),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
                                    int which) {
									al_dlg_onclick = true;
									if (args.getInt("TAG") == -1) {
										if (dialogCaller != null) {
											dialogCaller.onDialogAction(args
                                                    .getString("ACTION"));
											dialogCaller = null;
										}

									}
								}
							})
							.setNegativeButton(
									NDKActivity.getLocalizedString("no"),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
                                            DialogInterface dialog, int which) {
											al_dlg_onclick = true;
											if (args.getInt("TAG") == -1) {
												if (dialogCaller != null) {
													dialogCaller.onDialogAction("dlgcallback_cancel");
													dialogCaller = null;
												}
											}
										}
									});
					builder.setCancelable(true);
					al_dlg = builder.create();
					al_dlg.show();

					TextView msgTxt = (TextView) al_dlg.findViewById(android.R.id.message); 
					if (msgTxt != null) {
						DialogHelper.initTextSize(msgTxt, 17, 20);	
						msgTxt.setGravity(Gravity.TOP | Gravity.LEFT);
					}
					
					Button btn = ((AlertDialog) al_dlg).getButton(AlertDialog.BUTTON_NEGATIVE); 
					if (btn != null) {
						DialogHelper.initTextSize(btn, 17, 19);	
					}
					
					btn = ((AlertDialog) al_dlg).getButton(AlertDialog.BUTTON_POSITIVE); 
					if (btn != null) {
						DialogHelper.initTextSize(btn, 17, 19);	
					}

				} else if (args.getInt("BTN_TYPE") == AppConstants.BUTTON_TYPE_YES_DONTREMOVE) {
					// OK-only dialog without the timer. With setCancelable(false), neither the
					// back key nor a touch outside closes it, so only OK does.
					builder.setPositiveButton(NDKActivity.getLocalizedString("ok"),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
                                                    int which) {
									al_dlg_onclick = true;
									if (args.getInt("TAG") == -1) {
										if (dialogCaller != null) {
											dialogCaller.onDialogAction(args
                                                    .getString("ACTION"));
											dialogCaller = null;
										}

									}
								}
							});
					builder.setCancelable(false);

					al_dlg = builder.create();
					al_dlg.show();

					TextView msgTxt = (TextView) al_dlg.findViewById(android.R.id.message); 
					if (msgTxt != null) {
						DialogHelper.initTextSize(msgTxt, 17, 20);	
						msgTxt.setGravity(Gravity.TOP | Gravity.LEFT);
					}
					
					Button btn = ((AlertDialog) al_dlg).getButton(AlertDialog.BUTTON_POSITIVE); 
					if (btn != null) {
						DialogHelper.initTextSize(btn, 17, 19);	
		            	
					}

				} else if (args.getInt("BTN_TYPE") == AppConstants.BUTTON_TYPE_CUSTOM) {
					// MSG holds a JSON object with "body" and "button" arrays
					final JSONObject json;
					// Each element of "body" is localized and appended in order. If the lookup
					// throws, the raw element text is appended instead.
					String resultStr = "";
					try {
						json = new JSONObject(args.getString("MSG"));
						JSONArray jsonArray = json.getJSONArray("body");

						for (int i = 0; i < jsonArray.length(); i++) {
							try {
								resultStr += NDKActivity
                                        .getLocalizedString(jsonArray.getString(i));
							} catch (Exception e) {
								resultStr += jsonArray.getString(i);
							}
						}

						// Replaces the raw JSON that was set as the message above.
						builder.setMessage(resultStr);

						final JSONArray btnJsonArray = json
								.getJSONArray("button");

						// An empty or null first button shows nothing and skips the dismiss
						// listener, while the previous dialog has already been closed.
						if (btnJsonArray.length() == 0
								|| btnJsonArray.isNull(0)) {
							return false;
						}

						// The first entry becomes the positive button, which reports ACTION.
						builder.setPositiveButton(
								NDKActivity.getLocalizedString(btnJsonArray
										.getString(0)),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
                                        int which) {
										al_dlg_onclick = true;

										if (args.getInt("TAG") == -1) {
											if (dialogCaller != null) {
												dialogCaller.onDialogAction(args
                                                        .getString("ACTION"));
												dialogCaller = null;
											}

										}
									}
								});

						// With three or more entries, entry 1 becomes a neutral button that
						// reports null, and the dialog is shown below inside this try.
						if (btnJsonArray.length() > 2) {
							dialogPending = true;

							builder.setNeutralButton(
									NDKActivity.getLocalizedString(btnJsonArray
											.getString(1)),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
                                                DialogInterface dialog,
                                                int which) {
											al_dlg_onclick = true;

											if (args.getInt("TAG") == -1) {
												if (dialogCaller != null) {
													dialogCaller.onDialogAction(null);
													dialogCaller = null;
												}
											}
										}
									});
						}

						// The last entry becomes the negative button, which reports null. For
						// example, ["ok","cancel"] gives positive "ok" and negative "cancel",
						// while ["a","b","c"] gives positive a, neutral b and negative c.
						if (btnJsonArray.length() > 1) {
							builder.setNegativeButton(
									NDKActivity.getLocalizedString(btnJsonArray
											.getString(btnJsonArray.length() - 1)),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
                                                DialogInterface dialog,
                                                int which) {
											al_dlg_onclick = true;
											if (args.getInt("TAG") == -1) {
												if (dialogCaller != null) {
													dialogCaller.onDialogAction(null);
													dialogCaller = null;
												}
											}
										}
									});
						}

						if (btnJsonArray.length() > 2 && dialogPending == true) {
							builder.setCancelable(true);
							al_dlg = builder.create();
							al_dlg.show();

							// Filled left to right by the buttons' child indexes in their shared
							// parent.
							final Button buttons[] = new Button[3];

							Button positiveButton = ((AlertDialog) al_dlg)
									.getButton(AlertDialog.BUTTON_POSITIVE);
							Button negativeButton = ((AlertDialog) al_dlg)
									.getButton(AlertDialog.BUTTON_NEGATIVE);
							Button neutralButton = ((AlertDialog) al_dlg)
									.getButton(AlertDialog.BUTTON_NEUTRAL);
							// If any button is missing, the dialog keeps its builder labels and
							// listeners.
							if (positiveButton != null
									&& negativeButton != null
									&& neutralButton != null) {

								// Order the buttons by their position in the layout
								ViewGroup parent = ((ViewGroup) positiveButton
										.getParent());
								// Compares child indexes to sort the three buttons. For example,
								// neutral 0, negative 1 and positive 2 take the first path and
								// give [neutral, negative, positive].
								if (parent.indexOfChild(positiveButton) > parent
										.indexOfChild(negativeButton)) {
									if (parent.indexOfChild(positiveButton) > parent
											.indexOfChild(neutralButton)) {
										buttons[2] = positiveButton;
										if (parent.indexOfChild(negativeButton) > parent
												.indexOfChild(neutralButton)) {
											buttons[1] = negativeButton;
											buttons[0] = neutralButton;
										} else {
											buttons[1] = neutralButton;
											buttons[0] = negativeButton;
										}

									} else {
										buttons[2] = neutralButton;
										buttons[1] = positiveButton;
										buttons[0] = negativeButton;

									}
								} else if (parent.indexOfChild(positiveButton) > parent
										.indexOfChild(neutralButton)) {
									if (parent.indexOfChild(positiveButton) > parent
											.indexOfChild(negativeButton)) {
										buttons[2] = positiveButton;
										if (parent.indexOfChild(negativeButton) > parent
												.indexOfChild(neutralButton)) {
											buttons[1] = negativeButton;
											buttons[0] = neutralButton;
										} else {
											buttons[1] = neutralButton;
											buttons[0] = negativeButton;
										}
									} else {
										buttons[2] = negativeButton;
										buttons[1] = positiveButton;
										buttons[0] = neutralButton;
									}
								} else {
									buttons[0] = positiveButton;
									if (parent.indexOfChild(negativeButton) < parent
											.indexOfChild(neutralButton)) {
										buttons[1] = negativeButton;
										buttons[2] = neutralButton;
									} else {
										buttons[1] = neutralButton;
										buttons[2] = negativeButton;
									}

								}

								// Labels are reassigned by screen position, with entry 0 on the
								// leftmost button. Only entries 0 to 2 are used, so with four
								// entries the fourth label set on the negative button above is
								// replaced.
								buttons[0].setText(NDKActivity
										.getLocalizedString(btnJsonArray
												.getString(0)));

								buttons[1].setText(NDKActivity
										.getLocalizedString(btnJsonArray
												.getString(1)));

								buttons[2].setText(NDKActivity
										.getLocalizedString(btnJsonArray
												.getString(2)));

								// Setting the View listener on the Button bypasses AlertDialog's
								// own click handling, so the dialog no longer closes itself. Each
								// listener reports null and dismisses the dialog explicitly.
								for (int i = 0; i < 3; i++) {
									buttons[i]
											.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													al_dlg_onclick = true;
													if (args.getInt("TAG") == -1) {
														if (dialogCaller != null) {
															dialogCaller.onDialogAction(null);
															dialogCaller = null;
														}
													}
													al_dlg.dismiss();
												}
											});
								}
							}
						}
					} catch (Exception e1) {
						e1.printStackTrace();
					}

					// The three-button dialog has already been shown above
					if (!dialogPending) {
						builder.setCancelable(true);
						al_dlg = builder.create();
						al_dlg.show();
					}

					// This also runs after the three-button path and resizes whichever dialog
					// al_dlg holds.
					TextView msgTxt = (TextView) al_dlg.findViewById(android.R.id.message); 
					if (msgTxt != null) {
						DialogHelper.initTextSize(msgTxt, 17, 20);	
						msgTxt.setGravity(Gravity.TOP | Gravity.LEFT);
					}

					Button btn = ((AlertDialog) al_dlg).getButton(AlertDialog.BUTTON_POSITIVE); 
					if (btn != null) {
						DialogHelper.initTextSize(btn, 17, 19);	
					}

					btn = ((AlertDialog) al_dlg).getButton(AlertDialog.BUTTON_NEGATIVE); 
					if (btn != null) {
						DialogHelper.initTextSize(btn, 17, 19);	
					}

					btn = ((AlertDialog) al_dlg).getButton(AlertDialog.BUTTON_NEUTRAL); 
					if (btn != null) {
						DialogHelper.initTextSize(btn, 17, 19);
					}
				} else if (args.getInt("BTN_TYPE") == AppConstants.BUTTON_TYPE_TOAST) {
					// For a toast with a TAG other than -1, the request counts as handled. Toasts
					// never call dialogCaller.
					if (args.getInt("TAG") != -1) {
						al_dlg_onclick = true;
					}

					if (k_toast != null) {
						k_toast.dismiss();
						k_toast = null;
					}
					// 1500 is passed as the toast's duration argument.
					k_toast = KkzToast.makeText(NDKActivity.BSC_Activity,
							args.getString("MSG"), 1500);
					k_toast.show();
				} else if (args.getInt("BTN_TYPE") == AppConstants.BUTTON_TYPE_RESTORE) {
					// Same as yes/no, but the positive button is labelled with "btn_restore".
					builder.setPositiveButton(
							NDKActivity.getLocalizedString("btn_restore"),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
                                    int which) {
									al_dlg_onclick = true;
									if (args.getInt("TAG") == -1) {
										if (dialogCaller != null) {
											dialogCaller.onDialogAction(args
                                                    .getString("ACTION"));
											dialogCaller = null;
										}
									}
								}
							})
							.setNegativeButton(
									NDKActivity.getLocalizedString("no"),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
                                            DialogInterface dialog, int which) {
											al_dlg_onclick = true;
											if (args.getInt("TAG") == -1) {
												if (dialogCaller != null) {
													dialogCaller.onDialogAction("dlgcallback_cancel");
													dialogCaller = null;
												}
											}
										}
									});
					builder.setCancelable(true);
					al_dlg = builder.create();
					al_dlg.show();

					TextView msgTxt = (TextView) al_dlg.findViewById(android.R.id.message); 
					if (msgTxt != null) {
						DialogHelper.initTextSize(msgTxt, 17, 20);	
						msgTxt.setGravity(Gravity.TOP | Gravity.LEFT);
					}
					
					Button btn = ((AlertDialog) al_dlg).getButton(AlertDialog.BUTTON_NEGATIVE); 
					if (btn != null) {
						DialogHelper.initTextSize(btn, 17, 19);	
					}
					
					btn = ((AlertDialog) al_dlg).getButton(AlertDialog.BUTTON_POSITIVE); 
					if (btn != null) {
						DialogHelper.initTextSize(btn, 17, 19);	
	            	
					}
				} else if (args.getInt("BTN_TYPE") == AppConstants.BUTTON_TYPE_YES_DONTREMOVE_ENABLEBACKKEY) {
					// OK-only like YES_DONTREMOVE, but cancelable, so the back key and the dismiss
					// listener can close and report it. There is no auto-close timer.
					builder.setPositiveButton(NDKActivity.getLocalizedString("ok"),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									al_dlg_onclick = true;
									if (args.getInt("TAG") == -1) {
										if (dialogCaller != null) {
											dialogCaller.onDialogAction(args
													.getString("ACTION"));
											dialogCaller = null;
										}
									}
								}
							});
					builder.setCancelable(true);
					al_dlg = builder.create();

					al_dlg.show();

					TextView msgTxt = (TextView) al_dlg.findViewById(android.R.id.message); 
					if (msgTxt != null) {
						DialogHelper.initTextSize(msgTxt, 17, 20);	
						msgTxt.setGravity(Gravity.TOP | Gravity.LEFT);
					}
					
					Button btn = ((AlertDialog) al_dlg).getButton(AlertDialog.BUTTON_POSITIVE); 
					if (btn != null) {
						DialogHelper.initTextSize(btn, 17, 19);	
	            	
					}

				} else if (args.getInt("BTN_TYPE") == AppConstants.BUTTON_TYPE_SDCARDMOUNT) {
					// Ask whether to move storage to the external SD card
					try {
						// None of this branch's buttons touch dialogCaller or al_dlg_onclick, and
						// each resumes the LayerNavigator.
						dialogPending = true;

						builder.setPositiveButton(NDKActivity.getLocalizedString("yes"),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int id) {
										// If no microSD directory is found, a
										// "extrasdcardnotexist" dialog is shown instead of
										// switching storage.
										String sdpath =
												SdCardStorage.getMicroSDCardDirectory(NDKActivity.BSC_Activity);
										if(sdpath == null|| sdpath.length() == 0)
										{
											NDKActivity.ShowDialog("extrasdcardnotexist" , 4,
													-1);
										}else{

											// The location is switched first and switched back if
											// the reported free space is 0. Otherwise the storage
											// path is set, "changeextracard" is shown, and the
											// current SubLayer learns the new location.
											NDKActivity.setSdcardLocation(1);

											if(NDKActivity.mNdkSizeUtil.getAvailableSpaceKb(false)==0){
												NDKActivity.setSdcardLocation(0);

												NDKActivity.ShowDialog("extrasdcardnotexist" , 4,
														-1);
											}else{
												NDKActivity.getNDKPathinfo().setStoragePath(sdpath);
												NDKActivity.ShowDialog("changeextracard" , 4,
														-1);

												if(LayerNavigator.getinstance().currentLayer instanceof SubLayer){
													((SubLayer)LayerNavigator.getinstance().currentLayer).storagePathType = NDKActivity.getNDKPathinfo().getLocation();

												}

											}

										}
										// The navigator resumes on every Yes path, whether or not
										// the switch succeeded.
										LayerNavigator.getinstance().resume();
									}
								})
								.setNeutralButton(
										NDKActivity.getLocalizedString("dontaskagain"),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog, int which) {
												// Stores the preference "sdcardmountdontaskagain" as
												// "true".
												KidsWORLDGGHelper.writePreferences("sdcardmountdontaskagain","true","");
												LayerNavigator.getinstance().resume();
											}
										})
								.setNegativeButton(
										NDKActivity.getLocalizedString("no"),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog, int which) {
												LayerNavigator.getinstance().resume();

											}
										});
						// Not cancelable, so one of the three buttons must be chosen.
						builder.setCancelable(false);
						al_dlg = builder.create();

						al_dlg.show();

						TextView msgTxt = (TextView) al_dlg.findViewById(android.R.id.message); 
						if (msgTxt != null) {
							DialogHelper.initTextSize(msgTxt, 17, 20);	
							msgTxt.setGravity(Gravity.TOP | Gravity.LEFT);
						}

						Button btn = ((AlertDialog) al_dlg).getButton(AlertDialog.BUTTON_POSITIVE); 
						if (btn != null) {
							DialogHelper.initTextSize(btn, 17, 19);	

						}

						btn = ((AlertDialog) al_dlg).getButton(AlertDialog.BUTTON_NEGATIVE); 
						if (btn != null) {
							DialogHelper.initTextSize(btn, 17, 19);	

						}

						btn = ((AlertDialog) al_dlg).getButton(AlertDialog.BUTTON_NEUTRAL); 
						if (btn != null) {
							DialogHelper.initTextSize(btn, 17, 19);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else if (args.getInt("BTN_TYPE") == AppConstants.BUTTON_TYPE_GOTODOWNLOADLAYER) {
					// The positive button stores the current layer and page with
					// ContentsViewManager, then opens "bsc_downloadlayer". Neither button calls
					// dialogCaller, so after either click the dismiss listener reports ACTION, or
					// "", if a caller is set.
					builder.setPositiveButton(
							NDKActivity.getLocalizedString("gotodownloadlayer"),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									al_dlg_onclick = true;

									ContentsViewManager.getinstance()
											.putView(LayerNavigator.getinstance().currentLayer,
													LayerNavigator.getinstance().currentPage);
									LayerNavigator.getinstance().showLayer(
											"bsc_downloadlayer", null);
								}
							})
							.setNegativeButton(
									NDKActivity.getLocalizedString("ok"),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int which) {
											al_dlg_onclick = true;
										}
									});
					builder.setCancelable(true);
					al_dlg = builder.create();
					al_dlg.show();

					TextView msgTxt = (TextView) al_dlg.findViewById(android.R.id.message); 
					if (msgTxt != null) {
						DialogHelper.initTextSize(msgTxt, 17, 20);	
						msgTxt.setGravity(Gravity.TOP | Gravity.LEFT);
					}
					
					Button btn = ((AlertDialog) al_dlg).getButton(AlertDialog.BUTTON_NEGATIVE); 
					if (btn != null) {
						DialogHelper.initTextSize(btn, 17, 19);	
					}
					
					btn = ((AlertDialog) al_dlg).getButton(AlertDialog.BUTTON_POSITIVE); 
					if (btn != null) {
						DialogHelper.initTextSize(btn, 17, 19);	
	            	
					}

				}

				// al_dlg may be null here if a branch returned early or the type matched no
				// branch. A toast leaves any existing dialog's listener untouched.
				if (al_dlg != null && args.getInt("BTN_TYPE") != AppConstants.BUTTON_TYPE_TOAST) {
					// Applied after create() so that it overrides the dialog's default for touches
					// outside.
					if (notOutsideDismiss) {
						al_dlg.setCanceledOnTouchOutside(false);

					}
					// Covers every way the dialog closes, including back, outside touch,
					// programmatic dismissal and replacement by the next request.
					al_dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							// Any close cancels a pending auto-close.
							DlgTimerHandler.removeMessages(0);
							// With a TAG other than -1 and no button pressed, the close is only
							// recorded. Otherwise dialogCaller, if still set, is told. After a TAG
							// -1 button click it has already been cleared, so nothing is sent
							// twice.
							if (!al_dlg_onclick&&args.getInt("TAG") != -1) {
								al_dlg_onclick = true;
							} else {
								// A dismissal without a button choice is reported per type. Type 3
								// sends null and types 1 and 8 send "dlgcallback_cancel". Other types
								// send ACTION, or "" when ACTION is absent.
								if (dialogCaller != null) {
									if (args.getInt("BTN_TYPE") == AppConstants.BUTTON_TYPE_CUSTOM) {
										dialogCaller.onDialogAction(null);
									} else if(args.getInt("BTN_TYPE") == AppConstants.BUTTON_TYPE_YESNO || args.getInt("BTN_TYPE") == AppConstants.BUTTON_TYPE_RESTORE){
										dialogCaller.onDialogAction("dlgcallback_cancel");
									} 
									else {
										String passedAction = "";
										if (args
                                                  .getString("ACTION") != null) {
											passedAction = args
                                                  .getString("ACTION");
										}
										dialogCaller.onDialogAction(passedAction);
									}
									dialogCaller = null;
								}
							}

						}

					});
				}
			} catch (Exception e) {
				return false;
			}
			return false;
		}
	});

    /**
     * Sets the view's text size to fontSize in density-independent pixels and turns off extra font
     * padding. A null view is ignored.
     */
    public static void initTextSize(TextView tv, int baseFontSize, int fontSize) {
        if(tv == null) {
            return;
        }

        // For example, fontSize 20 becomes 20 dip, which is 40 physical pixels on a screen with
        // density 2.0.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float)fontSize);
        float paddingLeft = tv.getPaddingLeft();
        float paddingTop = tv.getPaddingTop();
        float paddingRight = tv.getPaddingRight();
        float paddingBottom = tv.getPaddingBottom();
        paddingLeft = ScreenMetrics.getinstance().scaleForLongSide(paddingLeft);
        paddingTop = ScreenMetrics.getinstance().scaleForShortSide(paddingTop);
        paddingRight = ScreenMetrics.getinstance().scaleForLongSide(paddingRight);
        paddingBottom = ScreenMetrics.getinstance().scaleForShortSide(paddingBottom);
        // Drops the extra space above and below the glyphs, so the text sits tighter inside its
        // padding.
        tv.setIncludeFontPadding(false);
    }

}
