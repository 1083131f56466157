/*
 * Connects the game engine to the EyouSDK account, payment, tracking and support services, and to
 * IronSourceManager rewarded video. The engine calls callMethodCallback with a method name and a
 * JSON string, and most branches post their SDK call to the UI thread; replies go back through
 * EngineCallback.Do under "SDKPlatform". State carries over between calls: LoginRequest stores
 * sdkUid, and a SubmitExtendData of type "103" stores the server and role ids and requests the
 * feature flags that CallIntFunc reports. Calls made before those steps pass empty ids or see
 * every flag as false.
 */
package com.dravirel.xjhx;

import Common.EngineActivity;
import Common.EngineCallback;
import Common.PlatformBase;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Environment;
import android.util.Log;

import com.zalbezo.gp.EyouSDK;
import com.zalbezo.gp.config.ActiveInfoConfig;
import com.zalbezo.gp.listener.OnActiveInfoListener;
import com.zalbezo.gp.listener.OnLoginListener;
import com.zalbezo.gp.listener.OnPermissionListener;
import com.zalbezo.gp.model.PayParam;
import com.zalbezo.gp.splash.ui.SplashView;
import com.zalbezo.gp.utils.LogUtil;
import com.zalbezo.ironsourcesdk.IronSourceManager;

import java.io.File;

import org.json.JSONObject;

public class SDKDelegate extends PlatformBase {
	private static final String TAG = "SDKDelegate";
	private static final String EXP_PATH = "/Android/obb/";
	
	private int mFBCount = 0;
	/**
	 * Empty until a login succeeds; most later SDK calls pass it as the user id.
	 */
	private String sdkUid = "";

	/**
	 * These four flags are filled from the ActiveInfoConfig delivered after a type "103" submit;
	 * they stay false until then, so CallIntFunc reports those features as off.
	 */
	private boolean app_isFBshow = false;	//是否显示FB圈子
	private boolean app_isFbEffectShow = false;// 未加入群之前，是否显示背景光效
	private boolean app_isMorePayShow = false;// 是否显示其他支付选项
	private boolean app_isEvalShow = false;//是否显示评价

	/**
	 * Server and role ids kept from the last type "103" submit and reused by the gift, other-pay,
	 * customer service and ad calls; they are empty before that.
	 */
	private String eyou_server_id = "";
	private String eyou_role_id = "";

	
	public void Init(EngineActivity aActivity) {
		Log.i(TAG,"SDKDelegate Init");
		// The SDKInit dispatch below posts through mActivity, so it must be assigned before that
		// call.
		mActivity = aActivity;
		super.Init(aActivity);
		callMethodCallback("SDKInit","");
	}

	/**
	 * Dispatches an engine request by name; unknown names do nothing. Exceptions in the dispatch
	 * itself, such as a null method_name, are discarded. Most posted runnables print and swallow
	 * their own exceptions, so a failure sends no reply to the engine.
	 */
	public void callMethodCallback(final String method_name,final String param_data) {
		try {
			if (method_name.equals("SDKInit")) {
				// 初始化
				mActivity.runOnUiThread(new Runnable() {
					public void run() {
						try {
							Log.i(TAG, "SDKInit Start!");
							
						    SplashView.show(mActivity);
						
							EyouSDK.sdkInitialize(mActivity);			
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			} else if (method_name.equals("LoginRequest")) {
				mActivity.runOnUiThread(new Runnable() {
					public void run() {
						Log.i(TAG, "LoginRequest Start!");
						// 登录
						EyouSDK.getInstance().login(mActivity, new OnLoginListener() {
                            // 登录成功，返回uid/sdkUid
							@Override
							public void onLoginSuccessful(String uid) {
								// Kept for later calls that need the user id; the engine receives
								// it as {"uid": value}.
								sdkUid = uid;
								JSONObject loginObject = new JSONObject();
								try {
									Log.i(TAG, "Uid=" + sdkUid);
									loginObject.put("uid", sdkUid);
								} catch (Exception e) {
									e.printStackTrace();
								}
								EngineCallback.Do("SDKPlatform", "LoginRequest",loginObject.toString());
							}
							@Override
							public void onLoginFailed(String s) {
								
							}
						});
					}
				});

			} else if (method_name.equals("SubmitExtendData")) {
				mActivity.runOnUiThread(new Runnable() {
					public void run() {
						try {							
							// getString throws when role_id or real_server is missing, even for ad
							// events, so the whole report is skipped in that case.
							JSONObject dataJson = new JSONObject(param_data);
							String type = dataJson.getString("type");
							Log.i(TAG, "type=" + type);
							String event = "";
							String getEventCount = "0";
							
							String role_id = dataJson.getString("role_id");
							String server_id = dataJson.getString("real_server");
							
							// Only type 103 records the ids and requests feature flags; the flags
							// are set when onSuccess runs, and CallIntFunc reports false before
							// that.
							if(type.equals("103")) {
								event = "game_completed";
								eyou_server_id = server_id;
								eyou_role_id = role_id;

								EyouSDK.getInstance().initEyouServiceInfo(mActivity, server_id, role_id, sdkUid, new OnActiveInfoListener() {
									@Override
									public void onSuccess(ActiveInfoConfig activeinfo) {
										app_isFBshow = activeinfo.isShowFbButton();
										app_isFbEffectShow = activeinfo.isShowFbEffect();
										app_isMorePayShow = activeinfo.isShowMorePay();
										app_isEvalShow = activeinfo.isShowEvalButton();									
									}
								});
								
							} else if(type.equals("104")) {
								//升级
								event = "level_up";
								// For example, role_level 25 becomes the count "25"; every other
								// event keeps "0".
								getEventCount = dataJson.getInt("role_level") + "";
								
							} else if(type.equals("106")) {
								//登录
								event = "game_login_completed";
								
							} else if(type.equals("107")) {
								event = "role_completed";
							} else if(type.equals("ad_type")) {
								//广告上报
								event = dataJson.getString("ad_type_name");
								Log.i(TAG, "event：" + event);
							}
							// Any type not listed above leaves event empty, so nothing is tracked.
							if(!event.equals("")) {
								eventTrack(server_id, role_id, sdkUid, getEventCount, event);
							}																				
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

			} else if (method_name.equals("OpenAppStore")) {
				mActivity.runOnUiThread(new Runnable() {
					public void run() {
						try {
							// Passes the ids saved by the last type 103 submit, which are empty if
							// none has happened, and an empty final argument.
							EyouSDK.getInstance().startForGift(mActivity, eyou_server_id, eyou_role_id, sdkUid, "");						
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			} else if (method_name.equals("OtherPayRequest")) {	
				mActivity.runOnUiThread(new Runnable() {
					public void run() {
						try {
                           EyouSDK.getInstance().morePay(mActivity, eyou_server_id, eyou_role_id, sdkUid, SyConfig.channel);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});				
			} else if (method_name.equals("OpenGooglePay")) {
				mActivity.runOnUiThread(new Runnable() {
					public void run() {
						try {
							EyouSDK.getInstance().goGooglePlay(mActivity, mActivity.getPackageName());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});			
			} else if (method_name.equals("CallEyouGM")) {
				mActivity.runOnUiThread(new Runnable() {
					public void run() {
						try {
							//打开Customer
							String serverId = eyou_server_id;
							
							// Customer service receives "0" instead of an empty id when no type
							// 103 submit has stored one yet.
							if(serverId.equals("")) {
								serverId = "0";
							}
							
							String roleId = eyou_role_id;
							
							if(roleId.equals("")) {
								roleId = "0";
							}
							
                            EyouSDK.getInstance().openCustomerService(serverId,roleId,sdkUid);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});			
			} else if (method_name.equals("RoleTimeNotify")) {

			} else if (method_name.equals("PayRequest")) {
				// 支付
				Log.i(TAG, "PayRequest Start!");
				mActivity.runOnUiThread(new Runnable() {
					public void run() {
						try {
							JSONObject dataJson = new JSONObject(param_data);

							String product_name = dataJson.getString("product_name");
							
							String server_id = dataJson.getString("real_server");
							String role_id = dataJson.getString("role_id");
							// order_num is sent both as the CP order id and as the pass-through
							// text below.
							String order_id = dataJson.getString("order_num");
							String addtion = dataJson.getString("order_num");
							// Rounds to two decimals. For example, 6.999 becomes 699.9, which
							// rounds to 700 and then to 7.0, so amount is "7.0". Whole prices
							// print with ".0", so the price keys in SyConfig.appstore_ids only
							// match when written the same way.
							Double pay_money = (double) Math.round((dataJson.getDouble("pay_money")*100))/100;
							String amount = pay_money+"";
							
							String appstore_product_id = dataJson.getString("appstore_product_id");
							
							// An explicit appstore_product_id wins; otherwise the SKU is looked up
							// by this amount text and may come back empty.
							String sku = getAppstoreId(amount,appstore_product_id);
							
							
							Log.i(TAG, "sku：" + sku + " amount="+amount+" pay_money="+dataJson.getDouble("pay_money"));

							// 设置支付参数
							PayParam payParams = new PayParam();
							payParams.serverId = server_id;
							payParams.roleid = role_id;
							payParams.sdkuid = sdkUid;
							payParams.product = product_name;
							payParams.amount = amount;//道具价格
							payParams.googleSku = sku; //Google商品ID
							payParams.cpOrderId = order_id;//order_num 厂商订单号
							payParams.ctext = addtion;//CP透传参数
							
							EyouSDK.getInstance().eyouPay(mActivity, payParams);

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

			} else if (method_name.equals("SDKExit")) {
				// 退出
				mActivity.runOnUiThread(new Runnable() {
					public void run() {
						try {

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

			} else if (method_name.equals("LoginOut")) {
				// 切换账号
				mActivity.runOnUiThread(new Runnable() {
					public void run() {
						try {
							Log.i(TAG, "LoginOut Start!");
							
							EyouSDK.getInstance().setAutoLoginStauts(
									mActivity, false);

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

			} else if (method_name.equals("RequestAudioPermission")) {
				Log.i(TAG, "调用录音权限");
				// Unlike the other branches, this request is not posted to the UI thread. The
				// engine gets "1" when the permission is granted and "0" when it is refused.
				String[] permissionArray = new String[]{
						Manifest.permission.RECORD_AUDIO
				};

				EyouSDK.getInstance().requestPermission(permissionArray, new OnPermissionListener() {
					@Override
					public void onSuccess() {
						LogUtil.d("录音授权成功");
						EngineCallback.Do("SDKPlatform", "RequestAudioPermission","1");
					}

					@Override
					public void onFail() {
						EngineCallback.Do("SDKPlatform", "RequestAudioPermission","0");
					}
				});			
			} else if (method_name.equals("FreePurchase")) {
				// 无UI支付
				Log.i(TAG, "FreePurchase Start!");
				mActivity.runOnUiThread(new Runnable() {
					public void run() {
						try {
							// Unlike PayRequest, these keys already use the PayParam names, and
							// amount and SKU pass through as given, with no rounding or price
							// lookup.
							JSONObject dataJson = new JSONObject(param_data);

							String server_id = dataJson.getString("serverId");
							String role_id = dataJson.getString("roleid");
							String product_name = dataJson.getString("product");
							String amount = dataJson.getString("amount");
							String order_num = dataJson.getString("cpOrderId");
							String sku = dataJson.getString("googleSku");
							String addtion = dataJson.getString("cpOrderId");
							Log.i(TAG, "sku：" + sku + " amount="+amount);

							// 设置支付参数
							PayParam payParams = new PayParam();
							payParams.serverId = server_id;
							payParams.roleid = role_id;
							payParams.sdkuid = sdkUid;
							payParams.product = product_name;
							payParams.amount = amount;//道具价格
							payParams.googleSku = sku; //Google商品ID
							payParams.cpOrderId = order_num;//order_num 厂商订单号
							payParams.ctext = addtion;//CP透传参数
							
							EyouSDK.getInstance().freePurchase(mActivity, payParams);
							
							
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});				
			
			} else if (method_name.equals("SharePic")) {		
				Log.i(TAG, "share Start!");
				mActivity.runOnUiThread(new Runnable() {
					public void run() {		
						try {  
							JSONObject dataJson = new JSONObject(param_data);
							String filename = dataJson.getString("imageurl");
                           EyouSDK.getInstance().shareImage(mActivity,filename);                       							
						} catch (Exception e) {
							e.printStackTrace();
						}						
					}
				});				
			}	else if (method_name.equals("ShowAd")) {
				mActivity.runOnUiThread(new Runnable() {
					public void run() {
						try {
							JSONObject dataJson = new JSONObject(param_data);
							String ad_id = dataJson.getString("ad_id");
							Log.i(TAG, "打开广告视频ad_id：" + ad_id);
							// The reward call carries the stored server and role ids and the login
							// uid, which are empty if those steps have not run.
							IronSourceManager.getInstance().showRewardVideo(mActivity, eyou_server_id, eyou_role_id, sdkUid, ad_id);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}

		} catch (Exception e) {

		}
	}
	
	/***
	 * 上报
	 * */
	private void eventTrack(final String server_id,final String role_id,final String sdk_uid,final String getEventCount,final String event) {
		// runOnUiThread runs the track at once when already on the UI thread, as it is when called
		// from SubmitExtendData, and posts it otherwise.
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				Log.i(TAG, "--track event="+event+";getEventCount="+getEventCount);	
				EyouSDK.getInstance().track(mActivity, server_id, role_id, sdk_uid, getEventCount, event);
			}
		});		
	}
	
	/***
	 * @在有传递sku的情况下返回传递sku，没传递sku返回根据商品价格匹配的商品档位sku，匹配不上则返回空
	 * @btPrice 商品价格， @lua_appstore_product_id 直接在luacode中配置的sku
	 * */
	static String getAppstoreId(String btPrice,String lua_appstore_product_id){
		// Example: with no lua SKU, price "0.99" and a row {"0.99", "sku_a"}, the first row whose
		// first column equals the price gives its second column, "sku_a". Matching is an exact
		// string comparison. The result is empty if nothing matches or if the matching row has
		// only one column.
		String temp = "";
		// A SKU made only of whitespace counts as not passed.
		String lua_sku = lua_appstore_product_id.trim();
		// 如果lua代码传递sku不为空，直接返回。否则表示lua代码没传递，根据商品价格进行匹配
		if (!lua_sku.equals("")) {
			return lua_sku;
		}
		String[][] productId = SyConfig.appstore_ids;
		boolean isPrice = false;
		for(int i = 0; i < productId.length;i++){
			for(int j = 0;j < productId[i].length;j++){
				// Column 0 holds the price. Once it matches, column 1 is taken and both loops
				// stop, so later rows with the same price are ignored.
				if(j == 0){
					if (productId[i][j].equals(btPrice)) {
						isPrice = true;
					}
					continue;
				}
				if (isPrice) {
					temp = productId[i][1];
					break;
				}
			}
			if (isPrice) {
				break;
			}
		}
		return temp;
	}
	
	
	public Boolean CallBoolFunc(String method_name,String methon_param){
		return false;
	}

	/**
	 * Unknown names and IsTWArea return 0; for the Support queries, 1 means supported.
	 */
	public int CallIntFunc(String method_name,String methon_param){
		
		if(method_name.equals("GetFacebookActionCount")) {
			return mFBCount;
		}
		if(method_name.equals("IsTWArea")) {
			return 0;
		}
		if(method_name.equals("SupportOtherPay")) {
			if (app_isMorePayShow) {
				return 1;	
			}
			return 0;	
		}
		// Returns 1 to show the FB button with its effect, 2 for the button only, and 0 to hide
		// it. The result stays 0 until the type 103 flags arrive.
		if(method_name.equals("IsShowFB")) {
			if (app_isFBshow == true) {
				if(app_isFbEffectShow == true) {
					return 1;	
				} else {
					return 2;
				}				
			}
			return 0;
		}
		if(method_name.equals("SupportSharePic")) {
			return 1;	
		}
		if(method_name.equals("SupportAds")) {
			return 1;	
		}
		return 0;
	}
	public String CallStringFunc(String method_name,String methon_param){
		// Searches for the main OBB from the current versionCode down to 0; for example,
		// versionCode 3 tries main.3, main.2, main.1 and main.0 under external storage
		// /Android/obb/<package>/. The first existing path is returned. If none exists, the main.0
		// path is returned anyway. A failed package lookup returns an empty string.
		if (method_name.equals("OBBPath")) {
			 try {
				 String mainPack = mActivity.getPackageName();
			     PackageInfo info = mActivity.getPackageManager().getPackageInfo(mainPack, 0);
			     int versionCode = info.versionCode;
			     File file = Environment.getExternalStorageDirectory();
			     String path = "";
			     for(int i = 0; i <= versionCode;i++) {
			    	 String filename = "main."+ (versionCode-i) +"." + mainPack + ".obb";
			    	 path = file.toString() + EXP_PATH + mainPack + "/" + filename;
			    	 Log.i(TAG, "file:" + path);
					 if (fileIsExists(path)) {
			    		 break;
			    	 }
			     }
			     return path;
			 } catch (PackageManager.NameNotFoundException e) {
			        e.printStackTrace();
			 }
		}
		return "";
	}	
	
	
	public boolean fileIsExists(String strFile){
		// Any exception while checking counts as the file not existing.
		try {
			File f=new File(strFile);
			if(!f.exists()) {
				return false;
			}
		}catch (Exception e) {
			return false;
		}
		
		return true;
	
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resume goes to both SDKs, while onPause below forwards only to IronSourceManager.
		EyouSDK.getInstance().onResume();
        IronSourceManager.getInstance().onResume(mActivity);
		Log.i(TAG, "onResume~");
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.i(TAG, "onStart~");
	}

	@Override
	public void onRestart() {
		super.onRestart();
		Log.i(TAG, "onRestart~");
	}

	@Override
	public void onPause() {
		super.onPause();
        IronSourceManager.getInstance().onPause(mActivity);
		Log.i(TAG, "onPause~");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.i(TAG, "onStop~");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "onDestroy~");
		
		// Shuts down EyouSDK and then ends the whole process, so the app process does not outlive
		// the engine activity.
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					//销毁SDK并杀进程
					EyouSDK.getInstance().onDestroy();
					android.os.Process.killProcess(android.os.Process.myPid());  
					System.exit(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
	}

	@Override
	public void onNewIntent(Intent newIntent) {
		super.onNewIntent(newIntent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i(TAG, "requestCode:" + requestCode);
		// Every result is forwarded to EyouSDK, whatever its requestCode.
		EyouSDK.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		
	}

}
