/*
 * Shows and edits the autopilot's geofence parameters (FENCE_ACTION, FENCE_ALT_MAX, FENCE_ENABLE,
 * FENCE_RADIUS, FENCE_TYPE) and RTL_ALT. readParameters asks the drone for these values when the
 * link is up. After a fixed delay, a background thread posts message 1 to the handler, which runs
 * getParametersValue and then updateStatus to fill the spinners, text fields and enable image.
 * Spinner and enable-image changes are written into the cached Parameter objects and sent at once.
 * The number fields are typed through a separate keyboard fragment, and hiding that fragment posts
 * message 3, which makes ParameterUpdate clamp and send the typed values. Field references, read
 * values and keyboard state are static so the static keyboard helpers can reach them, which means
 * setupViews must run before those helpers.
 */
package org.calvolia.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.calvolia.GcsApp;
import org.calvolia.R;
import org.calvolia.drone.Drone;
import org.calvolia.drone.DroneInterfaces;
import org.calvolia.parameters.Parameter;
import org.calvolia.service.MAVLinkClient;

public class GeoFenceFragment extends Fragment implements DroneInterfaces.OnDroneListner,
        View.OnTouchListener {

    // Fence type
    final static String[] fence_type = new String[] {
            "None",
            "Altitude",
            "Circle",
            "Altitude and Circle"
    };

    // Action on Fence breach
    final static String[] fence_action = new String[] {
            "Report Only",
            "RTL or Land"
    };

    /**
     * Shows FENCE_ENABLE: drawable hitn for 0, hit for 1, switched by updateStatus and by its own
     * click listener.
     */
    private ImageView fence_enable;
    private Spinner type_Spinner;
    private Spinner action_Spinner;
    private ArrayAdapter<String> adapter_type, adapter_action;

    /**
     * Static so the static keyboard methods can reach them; setupViews reassigns them on every
     * onStart.
     */
    static EditText max_alt, max_radius, rtl_alt;
    /**
     * Last values read from the drone, as text; each stays null until getParametersValue finds its
     * parameter, and null makes updateStatus leave the matching view alone.
     */
    static String string_fence_action, string_max_alt, string_fence_enable, string_max_radius,
            string_fence_type, string_rtl_alt;
    /**
     * Inflated layout, replaced on each onCreateView and handed to setupViews in onStart.
     */
    public static View view;
    private Context context;
    private Drone drone;

    /**
     * Parameter objects taken from the drone's parameter store; each send path checks for null, so
     * edits made before a read change only the screen.
     */
    Parameter parameter_fence_action, parameter_fence_max_alt, parameter_fence_enable,
            parameter_fence_max_radius, parameter_fence_type, parameter_fence_rtl_alt;

    /**
     * Set in onCreateView so HideKeyBoardFragment, being static, can post to this instance's
     * handler.
     */
    public static GeoFenceFragment geoFenceFragment;

    /**
     * The keyboard fragment is found by id in this fragment manager and is shown or hidden in
     * place of the system soft keyboard.
     */
    static FragmentManager fragmentManager = null;
    static Fragment keyboardFragment2 = null;

    /**
     * Position in editTexts of the field the custom keyboard edits: 0 max_alt, 1 max_radius, 2
     * rtl_alt, as set in onTouch.
     */
    public static int index = 0;
    public static List<EditText> editTexts = null;
    /**
     * showFlag records whether the keyboard fragment is shown, so the show and hide transactions
     * are committed only on a change.
     */
    public static boolean showFlag = false, RunFlag = false;
    /**
     * One Toast is reused by showToast, so a new message replaces the text instead of queueing
     * another toast.
     */
    static Toast toast = null;
    /**
     * item holds FENCE_ENABLE as 0 or 1, rtl_item holds RTL_ALT divided by 100, and type_item and
     * action_item hold spinner positions that the listeners compare against before sending.
     */
    static int item = 0, rtl_item = 0, type_item = 0, action_item = 0;

    /**
     * Runs posted work on the looper of the thread that created it, so view updates started by the
     * delayed reader thread happen there. Message 1 loads stored values into the views, and
     * message 3 validates and sends the typed values.
     */
    @SuppressLint("HandlerLeak")
    Handler toastHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any other message code is ignored.
            switch (msg.what) {
                case 1:
                    getParametersValue();
                    break;
                case 3:
                    ParameterUpdate();
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.geo_fence, container, false);
        context = getActivity();
        // Each new view starts with the keyboard fragment hidden, so the flag is reset to match.
        showFlag = false;
        fragmentManager = getFragmentManager();
        keyboardFragment2 = fragmentManager.findFragmentById(R.id.keyboardFragment2);
        // Hidden at creation so the custom keyboard appears only after one of the number fields is
        // touched.
        fragmentManager.beginTransaction().hide(keyboardFragment2).commit();
        geoFenceFragment = this;
        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onStart and onStop dereference drone, so it must be set here before the fragment starts.
        drone = GcsApp.drone;
    }

    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Setup views and listeners
        setupViews(view);
        // setupListner uses the fields that setupViews just assigned, so the order of these two
        // calls matters.
        setupListner();
        // The listener is registered only while the fragment is started and is removed again in
        // onStop.
        drone.events.addDroneListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        drone.events.removeDroneListener(this);
    }

    /**
     * Handles the three fields in turn. Empty text restores the last read value, or "15", and
     * sends nothing. Other text is parsed, clamped, written back and sent if the parameter is
     * known. For example, 2000 typed in max_alt becomes 1000 on screen and on the drone. Text that
     * is not an integer makes Integer.valueOf throw.
     */
    public void ParameterUpdate() {
        String dirtyValue = max_alt.getText().toString();
        int value;
        if (dirtyValue.isEmpty()) {
            if (string_max_alt != null) {
                max_alt.setText(string_max_alt);
            } else {
                max_alt.setText("15");
            }
        } else {
            // Clamped to 15..1000; for example, 7 becomes 15.
            value = Integer.valueOf(dirtyValue);
            if (value < 15) {
                value = 15;
            } else if (value > 1000) {
                value = 1000;
            }

            max_alt.setText(Integer.toString(value));
            if (parameter_fence_max_alt != null) {
                parameter_fence_max_alt.setValue(value);
                drone.parameters.sendParameter(parameter_fence_max_alt);
            }
        }

        dirtyValue = max_radius.getText().toString();
        if (dirtyValue.isEmpty()) {
            if (string_max_radius != null) {
                max_radius.setText(string_max_radius);
            } else {
                max_radius.setText("15");
            }
        } else {
            // The radius uses the same 15..1000 range.
            value = Integer.valueOf(dirtyValue);
            if (value < 15) {
                value = 15;
            } else if (value > 1000) {
                value = 1000;
            }

            max_radius.setText(Integer.toString(value));
            if (parameter_fence_max_radius != null) {
                parameter_fence_max_radius.setValue(value);
                drone.parameters.sendParameter(parameter_fence_max_radius);
            }
        }

        dirtyValue = rtl_alt.getText().toString();
        if (dirtyValue.isEmpty()) {
            if (string_rtl_alt != null) {
                // rtl_item was already divided by 100 in updateStatus, so the restored text is in
                // the same unit as typed input.
                rtl_alt.setText("" + rtl_item);
            } else {
                rtl_alt.setText("15");
            }
        } else {
            // The RTL field has a narrower 15..80 range; for example, 120 becomes 80.
            value = Integer.valueOf(dirtyValue);
            if (value < 15) {
                value = 15;
            } else if (value > 80) {
                value = 80;
            }

            rtl_alt.setText(Integer.toString(value));
            if (parameter_fence_rtl_alt != null) {
                // Scaled back by 100 to match the division in updateStatus; for example, 30 typed
                // is sent as 3000.
                parameter_fence_rtl_alt.setValue(value * 100);
                drone.parameters.sendParameter(parameter_fence_rtl_alt);
            }
        }
    }

    /**
     * Creates a centred toast on first use and only swaps its text afterwards; it needs the
     * context set in onCreateView.
     */
    public void showToast(final String msg) {
        if (toast == null) {
            toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
        } else {
            toast.setText(msg);
        }
        toast.show();
    }

    /**
     * Only queues read requests; it does not wait for replies. Whatever the store holds 1500 ms
     * later is what the screen shows. When not connected, it shows a toast and reads nothing.
     */
    public void readParameters() {
        if (MAVLinkClient.isConnected()) {
            drone.parameters.ReadParameter("FENCE_ACTION");
            drone.parameters.ReadParameter("FENCE_ALT_MAX");
            drone.parameters.ReadParameter("FENCE_ENABLE");
            drone.parameters.ReadParameter("FENCE_MARGIN");
            drone.parameters.ReadParameter("FENCE_RADIUS");
            drone.parameters.ReadParameter("FENCE_TYPE");
            drone.parameters.ReadParameter("RTL_ALT");
            new Thread() {
                public void run() {
                    try {
                        // Wait for the requested values before reading them
                        Thread.sleep(1500);
                        // Message 1 makes getParametersValue run through the handler instead of on
                        // this worker thread.
                        toastHandler.sendEmptyMessage(1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        } else {
            showToast("Please connect the autopilot!");
        }
    }

    /**
     * Caches each Parameter object, used later for sending, and its value text, used for display,
     * then refreshes the views through updateStatus.
     */
    public void getParametersValue() {
        parameter_fence_action = drone.parameters.getParamter("FENCE_ACTION");
        if (parameter_fence_action != null)
            string_fence_action = parameter_fence_action.getValue();

        parameter_fence_max_alt = drone.parameters.getParamter("FENCE_ALT_MAX");
        if (parameter_fence_max_alt != null)
            string_max_alt = parameter_fence_max_alt.getValue();

        parameter_fence_enable = drone.parameters.getParamter("FENCE_ENABLE");
        if (parameter_fence_enable != null)
            string_fence_enable = parameter_fence_enable.getValue();

        drone.parameters.getParamter("FENCE_MARGIN");

        parameter_fence_max_radius = drone.parameters.getParamter("FENCE_RADIUS");
        if (parameter_fence_max_radius != null)
            string_max_radius = parameter_fence_max_radius.getValue();

        parameter_fence_type = drone.parameters.getParamter("FENCE_TYPE");
        if (parameter_fence_type != null)
            string_fence_type = parameter_fence_type.getValue();

        parameter_fence_rtl_alt = drone.parameters.getParamter("RTL_ALT");
        if (parameter_fence_rtl_alt != null)
            string_rtl_alt = parameter_fence_rtl_alt.getValue();
        updateStatus();
    }

    /**
     * Parses the cached strings and pushes them into the views. A value outside the handled cases
     * still updates the stored item but leaves the spinner or image where it was.
     */
    public void updateStatus() {

        if (string_fence_action != null) {
            // action_item takes the parsed value even when it is neither 0 nor 1, though the
            // spinner moves only for those two.
            action_item = Integer.valueOf(string_fence_action);
            if (action_item == 0) {
                action_Spinner.setSelection(0);
            } else if (action_item == 1) {
                action_Spinner.setSelection(1);
            }
        }

        if (string_max_alt != null) {
            max_alt.setText(string_max_alt);
        }

        if (string_fence_enable != null) {
            // item also drives the toggle in the enable image's click listener, so reading it here
            // sets what the next click sends.
            item = Integer.valueOf(string_fence_enable);
            if (item == 0) {
                fence_enable.setImageResource(R.drawable.hitn);
            } else if (item == 1) {
                fence_enable.setImageResource(R.drawable.hit);
            }
        }

        if (string_max_radius != null) {
            max_radius.setText(string_max_radius);
        }

        if (string_fence_type != null) {
            type_item = Integer.valueOf(string_fence_type);
            if (type_item == 0) {
                type_Spinner.setSelection(0);
            } else if (type_item == 1) {
                type_Spinner.setSelection(1);
            } else if (type_item == 2) {
                type_Spinner.setSelection(2);
            } else if (type_item == 3) {
                type_Spinner.setSelection(3);
            }
        }

        if (string_rtl_alt != null) {
            rtl_item = Integer.valueOf(string_rtl_alt);
            // Integer division drops the remainder; for example, "1550" shows as 15.
            rtl_item /= 100;
            rtl_alt.setText("" + rtl_item);
        }
    }

    /**
     * Links the views from view with the objects in this class.
     */
    private void setupViews(View view) {
        type_Spinner = (Spinner) view.findViewById(R.id.type_Spinner);
        action_Spinner = (Spinner) view.findViewById(R.id.action_Spinner);

        max_alt = (EditText) view.findViewById(R.id.max_alt);
        max_radius = (EditText) view.findViewById(R.id.max_radius);
        rtl_alt = (EditText) view.findViewById(R.id.rtl_alt);

        fence_enable = (ImageView) view.findViewById(R.id.fence_enable);

        // The list order sets the meaning of index (0 max_alt, 1 max_radius, 2 rtl_alt) and must
        // match the ids in onTouch.
        editTexts = new ArrayList<EditText>();
        editTexts.add(max_alt);
        editTexts.add(max_radius);
        editTexts.add(rtl_alt);
    }

    /**
     * Setup listener for the views on the geo fence fragment
     */
    private void setupListner() {

        //List of fence types
        adapter_type = new ArrayAdapter<String>(context,
                android.R.layout.simple_spinner_item, fence_type);
        // The simple_spinner layouts are the platform's standard item and drop-down rows.
        adapter_type.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        type_Spinner.setAdapter(adapter_type);

        adapter_action = new ArrayAdapter<String>(context,
                android.R.layout.simple_spinner_item, fence_action);
        adapter_action.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        action_Spinner.setAdapter(adapter_action);
        // A new adapter starts at position 0. Each spinner is put back on the value it shows, so
        // the selection callback that follows sees no change and sends nothing.
        if (type_item < fence_type.length) {
            type_Spinner.setSelection(type_item);
        }
        if (action_item < fence_action.length) {
            action_Spinner.setSelection(action_item);
        }

        type_Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
                        // Comparing with the stored position means a setSelection to the current
                        // value sends nothing. A real change updates type_item even when the
                        // parameter is still null, but then nothing is sent.
                        if (type_item != position) {
                            type_item = position;
                            if (parameter_fence_type != null) {
                                parameter_fence_type.setValue(type_item);
                                drone.parameters.sendParameter(parameter_fence_type);
                            }
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

        type_Spinner.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });

        action_Spinner
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
                        // Same rule as the type spinner: only a changed position is stored and, if
                        // FENCE_ACTION was read, sent.
                        if (action_item != position) {
                            action_item = position;
                            if (parameter_fence_action != null) {
                                parameter_fence_action.setValue(action_item);
                                drone.parameters.sendParameter(parameter_fence_action);
                            }
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

        action_Spinner.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });


        fence_enable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips item between 0 and 1. If item holds another value read from the drone,
                // neither branch runs and that value is sent back unchanged.
                if (item == 0) {
                    item = 1;
                    fence_enable.setImageResource(R.drawable.hit);
                } else if (item == 1) {
                    item = 0;
                    fence_enable.setImageResource(R.drawable.hitn);
                }
                if (parameter_fence_enable != null) {
                    parameter_fence_enable.setValue(item);
                    drone.parameters.sendParameter(parameter_fence_enable);
                }
            }
        });

        // The system keyboard is suppressed on all three fields so input comes only from the
        // keyboard fragment, and taps reach onTouch to pick the field.
        disableSysKeyboard(max_alt);
        disableSysKeyboard(max_radius);
        disableSysKeyboard(rtl_alt);
        max_alt.setOnTouchListener(this);
        max_radius.setOnTouchListener(this);
        rtl_alt.setOnTouchListener(this);
        // The cursor stays hidden on max_alt until editTextOperation shows it for a focused touch.
        max_alt.setCursorVisible(false);
    }

    /**
     * Does nothing unless the keyboard is shown. It hides the keyboard, clears focus, returns
     * index to 0 with the caret at the end of max_alt's text, passes the list back to
     * KeyboardFragment, then posts message 3 so ParameterUpdate runs through the handler.
     */
    public static void HideKeyBoardFragment() {
        if (showFlag) {
            fragmentManager.beginTransaction().hide(keyboardFragment2).commit();
            showFlag = false;
            max_alt.clearFocus();
            max_radius.clearFocus();
            rtl_alt.clearFocus();

            index = 0;
            final CharSequence text = editTexts.get(index).getText();
            if (text instanceof Spannable) {
                Spannable spanText = (Spannable) text;
                Selection.setSelection(spanText, text.length());
            }
            KeyboardFragment.setEditTexts(editTexts, index);
            max_alt.setCursorVisible(false);
            geoFenceFragment.toastHandler.sendEmptyMessage(3);
        }
    }

    /**
     * Called from onTouch after index is set. It puts the caret at the end of the chosen field,
     * tells KeyboardFragment which field to edit and shows the keyboard if it is hidden. Every
     * branch leaves flag true, and only max_alt gets a visible cursor, and only when focused.
     */
    public static void editTextOperation() {
        final CharSequence text = editTexts.get(index).getText();
        boolean flag = true;
        if (!editTexts.get(index).isFocused()) {
            flag = true;
        } else {
            if (editTexts.get(index) == max_alt) {
                max_alt.setCursorVisible(true);
                flag = true;
            } else if (editTexts.get(index) == max_radius) {
                flag = true;
            } else if (editTexts.get(index) == rtl_alt) {
                flag = true;
            }
        }
        if (flag) {
            if (text instanceof Spannable) {
                Spannable spanText = (Spannable) text;
                Selection.setSelection(spanText, text.length());
            }
            KeyboardFragment.setEditTexts(editTexts, index);
            if (!showFlag) {
                fragmentManager.beginTransaction().show(keyboardFragment2).commit();
                showFlag = true;
            }
        }
    }

    /**
     * Disable the android keyboard, to replace with custom
     *
     * @param editText EditText
     */
    private void disableSysKeyboard(EditText editText) {
        final InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Closes any soft keyboard already open for this field's window.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        if (Build.VERSION.SDK_INT <= 10) {
            // On API 10 and older, TYPE_NULL stops the system keyboard from opening for the field.
            editText.setInputType(InputType.TYPE_NULL);
        } else {
            // Newer versions combine a window-wide hidden soft-input mode with the per-field
            // setter called below.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            Class<EditText> cls = EditText.class;
            Method method;
            // The no-keyboard-on-focus setter is looked up by reflection under a name that changed
            // on API 17. If the lookup fails, the exception is printed and only the window-level
            // hidden mode applies.
            if (Build.VERSION.SDK_INT < 17) {
                try {
                    method = cls.getMethod("setSoftInputShownOnFocus", boolean.class);
                    method.setAccessible(true);
                    method.invoke(editText, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    method = cls.getMethod("setShowSoftInputOnFocus", boolean.class);
                    method.setAccessible(true);
                    method.invoke(editText, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Ids other than the three fields are ignored.
        switch (v.getId()) {
            case R.id.max_alt:
                index = 0;
                editTextOperation();
                break;
            case R.id.max_radius:
                index = 1;
                editTextOperation();
                break;
            case R.id.rtl_alt:
                index = 2;
                editTextOperation();
                break;
        }
        // Returning false lets the EditText handle the same touch as usual, taking focus and
        // placing its caret.
        return false;
    }

    /**
     * No drone event changes this screen; values reach it only through readParameters.
     */
    @Override
    public void onDroneEvent(DroneInterfaces.DroneEventsType event, Drone drone) {
    }
}
