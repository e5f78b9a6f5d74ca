/*
 * Translates key events from recognised game controllers into the game's own button codes and
 * forwards joystick motion. getInstance builds per-controller tables that map Android key codes to
 * GAMEPAD_BUTTON values. getKeyCode identifies the controller by a case-insensitive substring of
 * the device name and looks the key up in the matching table, while other devices keep their raw
 * key codes. The dispatch methods hand each event to a new InputDeviceState, and several paths
 * depend on Cocos2dxActivity's Xperia keypad state.
 */
package com.utils;

import android.app.Activity;
import android.os.Build;
import android.util.Log;
import android.view.InputDevice;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxActivity;

public class GameControllerInput {

    public Activity activity = null;

    /**
     * Scan code that canMappingToGamePad leaves with the system for system keys, even while the
     * Xperia keypad is open.
     */
    public static final int MENU_BACK_SCAN_CODE = 158;

    /**
     * Maps a device-name tag to its key table; each entry pairs an Android key code (key) with the
     * game code it becomes (code).
     */
    private HashMap<String, KeyMapInfo[]> keyCodesMap = new HashMap<String, KeyMapInfo[]>();

    public static final String KEYPAD_XPERIA = "keypad-zeus";
    public static final String KEYPAD_PS3_CONTROLLER = "PLAYSTATION(R)3";

    /**
     * Game-side button codes that getKeyCode returns for mapped keys.
     */
    public static final int GAMEPAD_BUTTON_1 = 1000;
    public static final int GAMEPAD_BUTTON_2 = 1001;
    public static final int GAMEPAD_BUTTON_BACK = 1002;
    public static final int GAMEPAD_BUTTON_OK = 1003;

    /**
     * Controller kinds from getControllerType; getControllerID treats any value above
     * CONTROLLER_ID_UNKNOWN as recognised.
     */
    public static final int CONTROLLER_ID_UNKNOWN = 0;
    public static final int CONTROLLER_ID_XPERIA = 1;
    public static final int CONTROLLER_ID_PS3 = 2;

    public static final int DEFAULT_CONTROL_SET = 0;

    private class KeyMapInfo {
        public int key;
        public int code;

        public KeyMapInfo(int key1, int code1) {
            key = key1;
            code = code1;
        }
    }

    private static GameControllerInput _instance = null;
    
    /**
     * Device state of the last event seen by getKeyCode, replaced on every call.
     */
    private InputDeviceState actDeviceState = null;

    /**
     * The key tables are built only here, on first creation; an instance made with the public
     * constructor has empty tables, so findKeyCode gives -1 for every key.
     */
    public static GameControllerInput getInstance() {
        if (_instance == null) {
            _instance = new GameControllerInput();
            _instance.initKeyCodeMap();
        }
        return _instance;
    }

    public GameControllerInput() {}

    public void init(Activity act) {
        Log.i("game", "GameControllerInput is inited");
        activity = act;
    }

    /**
     * The Xperia swap setting decides which of DPAD_CENTER and BACK becomes the back or OK button.
     * When swapped, DPAD_CENTER gives GAMEPAD_BUTTON_BACK (1002) and BACK gives GAMEPAD_BUTTON_OK
     * (1003); otherwise the two are exchanged. The setting is read only when the tables are built.
     */
    public void initKeyCodeMap() {
        int backKey, fire;
        if (Cocos2dxActivity.xperiaIsXOkeysSwapped()) {
            backKey = GAMEPAD_BUTTON_BACK;
            fire = GAMEPAD_BUTTON_OK;
        } else {
            backKey = GAMEPAD_BUTTON_OK;
            fire = GAMEPAD_BUTTON_BACK;
        }

        keyCodesMap.put(KEYPAD_XPERIA, 
                new KeyMapInfo[] {
                    new KeyMapInfo(KeyEvent.KEYCODE_BUTTON_X, GAMEPAD_BUTTON_1),
                    new KeyMapInfo(KeyEvent.KEYCODE_BUTTON_Y, GAMEPAD_BUTTON_2),
                    new KeyMapInfo(KeyEvent.KEYCODE_DPAD_CENTER, backKey),
                    new KeyMapInfo(KeyEvent.KEYCODE_BACK, fire)
                });
        keyCodesMap.put(KEYPAD_PS3_CONTROLLER, 
                new KeyMapInfo[] {
                    new KeyMapInfo(KeyEvent.KEYCODE_BUTTON_A, GAMEPAD_BUTTON_1),
                    new KeyMapInfo(KeyEvent.KEYCODE_BUTTON_B, GAMEPAD_BUTTON_2),
                    new KeyMapInfo(KeyEvent.KEYCODE_BUTTON_X, GAMEPAD_BUTTON_OK),
                    new KeyMapInfo(KeyEvent.KEYCODE_BUTTON_Y, GAMEPAD_BUTTON_BACK)
                });
    }

    public boolean isInited() {
        return activity != null;
    }

    /**
     * An open Xperia keypad decides the result outright. Below Gingerbread (API 9) the device list
     * API does not exist, so the result is unknown. Otherwise the first attached device whose name
     * is recognised decides, and unknown is returned if none is.
     */
    public static int getControllerID() {

         int res = CONTROLLER_ID_UNKNOWN;
         if (Cocos2dxActivity.xperiaIsKeypadOpen())
             return CONTROLLER_ID_XPERIA;
         else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
             return CONTROLLER_ID_UNKNOWN;
         }
         int [] deviceIds = InputDevice.getDeviceIds();
         for (int i = 0; deviceIds != null && i < deviceIds.length; i++)
         {
             InputDevice device = InputDevice.getDevice(deviceIds[i]);
             if (device != null)
             {
                 String name = device.getName();
                 res = getInstance().getControllerType(name);
                 if (res > CONTROLLER_ID_UNKNOWN) {
                     return res;
                 }
             }
         }
         return res;
    }

    public static int getActiveControllerSet() {
        return getControllerSet(getControllerID());
    }

    /**
     * Every id maps to DEFAULT_CONTROL_SET; the argument is not used.
     */
    public static int getControllerSet(int id) {
        return DEFAULT_CONTROL_SET;
    }

    /**
     * Matches by case-insensitive substring, checking Xperia first, and the Xperia keypad counts
     * only while it is open. For example, a name containing "playstation(r)3" in any case gives
     * CONTROLLER_ID_PS3.
     */
    public int getControllerType(String deviceName) {
        int res = CONTROLLER_ID_UNKNOWN;
        if (deviceName.toLowerCase().contains(KEYPAD_XPERIA.toLowerCase())) {
            res = Cocos2dxActivity.xperiaIsKeypadOpen() ? CONTROLLER_ID_XPERIA : CONTROLLER_ID_UNKNOWN;
        } else if (deviceName.toLowerCase().contains(KEYPAD_PS3_CONTROLLER.toLowerCase())) {
            res = CONTROLLER_ID_PS3;
        } else {
            res = CONTROLLER_ID_UNKNOWN;
        }

        return res;
    }

    private boolean canMappingToGamePad(KeyEvent event) {
        boolean isXperiaKeypadOpen = Cocos2dxActivity.xperiaIsKeypadOpen();

        // System keys go to the system unless the Xperia keypad is open. Even then,
        // MENU_BACK_SCAN_CODE stays with the system.
        if (event.isSystem() && !isXperiaKeypadOpen) return false;
        if (event.isSystem() && isXperiaKeypadOpen && event.getScanCode() == MENU_BACK_SCAN_CODE) return false;
        return true;
    }
    
    /**
     * Returns -1 when the event has no device state, stays with the system, or is neither a down
     * nor an up action. Otherwise a known controller gets a table lookup, other devices keep the
     * raw key code, and a key missing from the table also gives -1. For example, BUTTON_A on a PS3
     * pad gives GAMEPAD_BUTTON_1 (1000), while DPAD_UP there gives -1.
     */
    public int getKeyCode(KeyEvent event) {
        int res = -1;

        actDeviceState = this.getInputDeviceState(event);
        if (actDeviceState == null || !canMappingToGamePad(event)) {
            return res;
        }

        int action = event.getAction();
        if (action != KeyEvent.ACTION_DOWN && action != KeyEvent.ACTION_UP) {
            return res;
        }
        
        String deviceName = actDeviceState.getDeviceName();
        res = event.getKeyCode();

        int controllerType = getControllerType(deviceName);
        // Records the detected type on the stored device state.
        actDeviceState.setControllerID(controllerType);

        switch(controllerType) {
            case CONTROLLER_ID_XPERIA: {
                if (Cocos2dxActivity.xperiaIsKeypadOpen())
                {
                    res = findKeyCode(KEYPAD_XPERIA, res);
                }
            break;
            }
            case CONTROLLER_ID_PS3: {
                res = findKeyCode(KEYPAD_PS3_CONTROLLER, res);
            break;
            }
        }
        return res;
    }

    /**
     * Linear search of the named table; an unknown table name or an unmapped key gives -1.
     */
    private int findKeyCode(String mapName, int code) {
        if (keyCodesMap.containsKey(mapName)) {
            KeyMapInfo[] keyCodes = keyCodesMap.get(mapName);
            if (keyCodes != null) {
                for (int i = 0; i < keyCodes.length; i ++) {
                    if (keyCodes[i].key == code)
                        return keyCodes[i].code;
                }
            }
        }
        return -1;
    }

    /**
     * Passes down and up events to a new device state; returns false only when the event has no
     * device state.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        InputDeviceState state = getInputDeviceState(event);
        if (state == null)
            return false;

        boolean handled = false;
        switch (event.getAction()) {
        case KeyEvent.ACTION_DOWN:
            if (state.onKeyDown(event)) {
                handled = true;
            }
            break;
        case KeyEvent.ACTION_UP:
            if (state.onKeyUp(event)) {
                handled = true;
            }
            break;
        }

        return true;
    }

    /**
     * Creates a new state for every event and caches nothing; returns null below Gingerbread or
     * when the event has no device.
     */
    private InputDeviceState getInputDeviceState(InputEvent event) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD)
            return null;
        
        InputDevice device = event.getDevice();
        if (device == null)
            return null;

        InputDeviceState state = new InputDeviceState(device);

        return state;
    }
    
    /**
     * Always returns true, but only joystick ACTION_MOVE events with a device state that
     * onJoystickMotion accepts are processed.
     */
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        // Check that the event came from a joystick since a generic motion event
        // could be almost anything.
        if (((event.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0)
                && event.getAction() == MotionEvent.ACTION_MOVE) {
            InputDeviceState state = getInputDeviceState(event);
            if (state == null) {
                return true;
            }

            final int historySize = event.getHistorySize();
            if (state.onJoystickMotion(event)) {
                // Process all historical movement samples in the batch,
                // then the current movement sample.
                for (int i = 0; i < historySize; i++) {
                    processJoystickInput(event.getDevice(), event, i);
                }
                // A historyPos of -1 makes processJoystickInput read the current sample instead of
                // a historical one.
                processJoystickInput(event.getDevice(), event, -1);
            }
        }
        return true;
        
    }
    
    /**
     * getMotionRange(axis, source) and getAxisValue need Honeycomb MR1 (API 12), so older releases
     * do nothing. Each axis the device lacks is skipped, and each value read is passed with its
     * range to InputDeviceState.ProcessAxis.
     */
    private void processJoystickInput(InputDevice device, MotionEvent event, int historyPos) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1)
            return;

        // Get joystick position on the X and Y axes.
        InputDevice.MotionRange axisX = device.getMotionRange(MotionEvent.AXIS_X, event.getSource());
        if (axisX != null) {
            float leftX = (historyPos < 0) ? event.getAxisValue(MotionEvent.AXIS_X) : event.getHistoricalAxisValue(MotionEvent.AXIS_X,
                    historyPos);

            InputDeviceState.ProcessAxis(axisX, leftX);
        }

        InputDevice.MotionRange axisY = device.getMotionRange(MotionEvent.AXIS_Y, event.getSource());
        if (axisY != null) {
            float leftY = (historyPos < 0) ? event.getAxisValue(MotionEvent.AXIS_Y) : event.getHistoricalAxisValue(MotionEvent.AXIS_Y,
                    historyPos);

            InputDeviceState.ProcessAxis(axisY, leftY);
        }
    }

}
