/*
 * Reacts to phone call states by repeatedly signalling BLE devices while an incoming call rings.
 * On a ringing event, if ringing is enabled, a worker thread loops once per second over the
 * connected devices, sending each one a signal through GattAttributesHelper. The loop ends when an
 * idle or off-hook event sets callEnded.
 */
package com.talreza.call;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.ns.ble.GattAttributesHelper;
import com.talreza.dao.BleDeviceDao;
import com.talreza.generalutil.Logger;
import com.talreza.model.BleDevice;

import java.util.List;

public class PhoneCallListener extends PhoneStateListener{
	
	/**
	 * Volatile because the ringing worker thread reads it while the telephony callback writes it.
	 */
	private volatile boolean callEnded = false;
	private boolean ringingEnabled = false;
	
	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		super.onCallStateChanged(state, incomingNumber);
		switch (state) {  
		case TelephonyManager.CALL_STATE_IDLE: 
			callEnded = true;
			Logger.info(null, "闲置================================");
			break;
		// 如果来电
		case TelephonyManager.CALL_STATE_RINGING:
			if(ringingEnabled){
				callEnded = false;
				Logger.info(null, "====================响铃================================");
				Thread thread = new Thread(new Runnable(){
					@Override
					public void run() {
						try{
							GattAttributesHelper helper = GattAttributesHelper.getInstance();
							// The device list is read once, before the loop, so devices that
							// connect during the call are not included.
							List<BleDevice>devices = BleDeviceDao.getInstance().getConnectedDevices();
							while(!callEnded){
								// Only devices whose connect state equals 3 are signalled; a muted
								// bell gets sendConfig, otherwise sendAddress.
								for(BleDevice device:devices)
									if(device.getConnectState()==3)
										if(device.isBellMuted())
											helper.sendConfig(device.getMacAddress());
										else
											helper.sendAddress(device.getMacAddress());
								// An exception from sleep or a send leaves the loop, is printed
								// and logged, and the thread ends.
								Thread.sleep(1000);
							}
						}catch(Exception e){
							 e.printStackTrace(); 
							 Logger.error(null, "error:"+e.getMessage());
						 }
					}
				});
				thread.start();
			}
			break;
		// 如果接听
		case TelephonyManager.CALL_STATE_OFFHOOK: 
			callEnded = true;
			Logger.info(null, "====================接通================================");
			break;
		default:
			break;
		}
	}

	public void setRingingEnabled(boolean ringingEnabled) {
		this.ringingEnabled = ringingEnabled;
	}
}
