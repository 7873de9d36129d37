/*
 * Edits one alarm. onCreate fills the time pickers, event spinners, aya-count picker, passage
 * radio group, sora and aya spinners, everyday box and volume bar from the launching intent's
 * extras. It also wires listeners that switch between the clock and event views and rebuild the
 * aya list when the sora changes. onSetAlarmButton reads the widgets back and packs them into a
 * result intent under the same extra keys. It then clears the shared AlarmState flag and finishes
 * with RESULT_OK, while onCancelAlarmSetButton finishes with RESULT_CANCELED. The passage choice
 * travels as one int that holds either a fixed choice or an encoded sora and aya.
 */
package com.renrerel.quranalarm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

public class SetAlarmActivity extends AppCompatActivity {



    private ArrayAdapter<CharSequence> adapter_aya;
    private ArrayAdapter<CharSequence> adapter_event;
    private ArrayAdapter<CharSequence> adapter_sora;

    private ArrayAdapter<CharSequence> adapter_timeadv;

    /**
     * Id of the alarm being edited, -1 when the launching intent carries none; it is returned
     * unchanged in the result intent.
     */
    private int alarmID;


    int alarm_hr = 1;
    int alarm_min = 0;
    int alarm_ampm = 0;
    /**
     * Maximum level of the alarm stream, read in onCreate; it bounds the volume seek bar and is
     * also sent back with the result.
     */
    int maxVolumeLevel = 0 ;


    AudioManager audioManager;
    /**
     * Passage choice written to the result: 0 to 3 for the fixed radio choices, or sora * 1000 +
     * aya for a manual pick; onSetAlarmButton recomputes it from the radio group before saving.
     */
    private int selectionPart = 0 ;
    /**
     * Minutes before or after the event, parsed from the text field only at save time.
     */
    private int event_min = 0 ;
    /**
     * Spinner positions of the advance choice and the event, set only by the spinners' selection
     * listeners and sent back as the EVENT_ADV and EVENT_EVNT extras.
     */
    private int event_adv = 0 ;
    private int event_evt = 0 ;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_alarm);



        Intent intent = getIntent();
        // These locals hold the incoming values only to initialise the pickers; the fields of the
        // same names are filled from the pickers in onSetAlarmButton.
        int alarm_hr = intent.getIntExtra(MainActivity.EXTRA_MESSAGE_AlarmHour , 1 );
        int alarm_min = intent.getIntExtra(MainActivity.EXTRA_MESSAGE_AlarmMin , 0 );
        int alarm_ampm = intent.getIntExtra(MainActivity.EXTRA_MESSAGE_AlarmAmPm, 0 );


        boolean is_event_based = intent.getBooleanExtra(MainActivity.EXTRA_MESSAGE_ISEVENTBASED, false);

        alarmID = intent.getIntExtra(MainActivity.EXTRA_MESSAGE_ALARMID, -1);
        int event_evnt = intent.getIntExtra(MainActivity.EXTRA_MESSAGE_EVENT_EVNT, 0);
        // The stored int is an enum ordinal that indexes Events.values() directly, so it must lie
        // within the enum's range or this line throws; the same holds for Advrb below.
        Events e_event = Events.values()[event_evnt];
        int event_adv = intent.getIntExtra(MainActivity.EXTRA_MESSAGE_EVENT_ADV , 0 );
        Advrb ad_event = Advrb.values()[event_adv];
        int event_min = intent.getIntExtra(MainActivity.EXTRA_MESSAGE_EVENT_MIN , 0 );




        // Show over the lock screen and wake the device
        final Window win = getWindow();
        win.addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
        );

        NumberPicker hour_picker = findViewById(R.id.hourPicker);
        // The hour is kept in 12-hour form, with AM or PM on its own picker.
        hour_picker.setMinValue(1);
        hour_picker.setMaxValue(12);
        hour_picker.setValue(alarm_hr);

        NumberPicker min_picker = findViewById(R.id.minPicker);
        min_picker.setMinValue(0);
        min_picker.setMaxValue(59);
        min_picker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int i) {
                // Pads to two digits, so minute 5 shows as 05.
                return String.format("%02d", i);
            }
        });
        min_picker.setValue(alarm_min);




        NumberPicker ampm_picker = findViewById(R.id.ampmPicker);
        ampm_picker.setMaxValue(1);
        ampm_picker.setMinValue(0);
        // Value 0 shows AM and 1 shows PM, matching the alarm_ampm extra.
        ampm_picker.setDisplayedValues(new String[]{"AM", "PM"});
        ampm_picker.setValue(alarm_ampm);
        // Event-based alarms show the event view with its minute field filled; clock alarms show
        // the time pickers instead.
        if(is_event_based){
            findViewById(R.id.event_view).setVisibility(View.VISIBLE);
            findViewById(R.id.picker_view).setVisibility(View.GONE);
            TextView minutes_before_after = findViewById(R.id.minutes_before_after);
            // This text is parsed back as a decimal number when saving, so it must stay a plain
            // number.
            minutes_before_after.setText( Integer.toString(event_min));
        }else {
            findViewById(R.id.event_view).setVisibility(View.GONE);
            findViewById(R.id.picker_view).setVisibility(View.VISIBLE);
        }
        SwitchCompat toggle_event_time = findViewById(R.id.toggle_event_time);
        toggle_event_time.setChecked(is_event_based);
        // Flipping the switch only swaps which view is visible; the saved alarm type is read from
        // the switch itself at save time.
        toggle_event_time.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    findViewById(R.id.picker_view).setVisibility(View.GONE);
                    findViewById(R.id.event_view).setVisibility(View.VISIBLE);
                }else {
                    findViewById(R.id.picker_view).setVisibility(View.VISIBLE);
                    findViewById(R.id.event_view).setVisibility(View.GONE);
                }
            }
        });

        Spinner timeadv = findViewById(R.id.timeadv_spinner);

        adapter_timeadv = ArrayAdapter.createFromResource(this, R.array.timeadv_array, android.R.layout.simple_spinner_item);
        adapter_timeadv.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        timeadv.setAdapter(adapter_timeadv);

        Spinner event = findViewById(R.id.event_spinner);
        adapter_event = ArrayAdapter.createFromResource(this , R.array.event_array, android.R.layout.simple_spinner_dropdown_item);
        adapter_timeadv.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        event.setAdapter(adapter_event);
        // Restore the saved event and advance choices by ordinal; spinner positions are what the
        // selection listeners record into event_evt and event_adv.
        event.setSelection( e_event.ordinal());
        adapter_event.notifyDataSetChanged();
        timeadv.setSelection(ad_event.ordinal());
        adapter_timeadv.notifyDataSetChanged();

        event.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The spinner position is stored as the event ordinal and returned as EVENT_EVNT.
                event_evt = i;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        timeadv.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Qualified with SetAlarmActivity.this because the local event_adv in onCreate
                // shadows the field here.
                SetAlarmActivity.this.event_adv = i;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        NumberPicker np = findViewById(R.id.numberAyaPicker);
        // The number of ayas to read ranges from 5 to 50; 5 is also the default when the extra is
        // absent.
        np.setMinValue(5);
        np.setMaxValue(50);
        np.setValue(intent.getIntExtra(MainActivity.EXTRA_MESSAGE_AyasToRead , 5));

        // 0..3 are the fixed choices; larger values encode sora * 1000 + aya
        int part = intent.getIntExtra(MainActivity.EXTRA_MESSAGE_SelectionPart , 0 );

        RadioButton checkedRadioButton = null;
        // Any value other than 0 to 3 selects the manual button and reveals its sora and aya
        // chooser.
        switch (part){
            case 0: checkedRadioButton= findViewById(R.id.any_selc);break;
            case 1: checkedRadioButton= findViewById(R.id.start_selc);break;
            case 2: checkedRadioButton= findViewById(R.id.mid_selc);break;
            case 3: checkedRadioButton= findViewById(R.id.end_selc);break;
            default: {
                checkedRadioButton = findViewById(R.id.manual_selc);
                findViewById(R.id.manual_data_view).setVisibility(View.VISIBLE);
            }
        }

        checkedRadioButton.setChecked(true);


        RadioGroup radioGroup = findViewById(R.id.selPartGroup);
           radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
               @Override
               public void onCheckedChanged(RadioGroup radioGroup, int i) {
                    // Only the manual choice shows the sora and aya chooser; a fixed choice hides
                    // it.
                    if( i == R.id.manual_selc ){
                        findViewById(R.id.manual_data_view).setVisibility(View.VISIBLE);
                    }else {
                        findViewById(R.id.manual_data_view).setVisibility(View.GONE);

                    }
               }
           });

           Spinner sora_spinner = findViewById(R.id.sora_spinner);
           // Sora names come straight from QuranManager.soraNames; the spinner position is later
           // used as the sora number itself, so position 1 is sora 1.
           ArrayAdapter a = new ArrayAdapter(this , android.R.layout.simple_spinner_item , QuranManager.soraNames);
            a.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            sora_spinner.setAdapter(a);
            // Start on position 1, the same sora the aya list below is first built for.
            sora_spinner.setSelection(1);

            Spinner aya_spinner = findViewById(R.id.aya_spinner);

        int startSora = 1;
        int aya = 1;
        // aya - 1 turns the one-based aya into the zero-based spinner index.
        populate_aya_spinner(this ,  aya_spinner ,  startSora ,  aya-1);

        // Decode a manual pick: for part 2255, the sora is 2255 / 1000 = 2 and the aya index is
        // 2255 % 1000 - 1 = 254.
        if(part> 1000){
            int selectedSora = part / 1000;
            sora_spinner.setSelection(selectedSora);
            populate_aya_spinner(this, aya_spinner, selectedSora , (part % 1000 )- 1);
        }

            sora_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    int selectedSora = 1;
                    int selectedAya = 0 ;


                    // Keep the saved aya only when its own sora is selected again
                    if(part> 1000){
                       selectedSora= part / 1000;
                        if((selectedSora) == (i) ){
                            selectedAya =   part % 1000 - 1;
                        }
                    }

                    // Rebuilding the adapter for sora i resizes the aya list to that sora's length
                    // and selects selectedAya, a zero-based index.
                    populate_aya_spinner(view.getContext(),aya_spinner, i, selectedAya);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

        CheckBox cb = findViewById(R.id.iseveryday);
        cb.setChecked(intent.getBooleanExtra(MainActivity.EXTRA_MESSAGE_IsEveryday , false));


            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            maxVolumeLevel = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);

            SeekBar sb = findViewById(R.id.volumeSeekBar);
            // The seek bar spans 0 to the alarm stream's maximum; without a Volume extra it starts
            // at the current alarm volume.
            sb.setMax(maxVolumeLevel);
            sb.setProgress(intent.getIntExtra(MainActivity.EXTRA_MESSAGE_Volume, audioManager.getStreamVolume(AudioManager.STREAM_ALARM)));



        findViewById(R.id.selectFrom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the help address from the string resource in whatever app handles
                // ACTION_VIEW; 6002 is the request code of that launch.
                Uri selectFrom = Uri.parse(getString(R.string.help_url));
                Intent it = new Intent(Intent.ACTION_VIEW,selectFrom);
                startActivityForResult(it , 6002);

            }
        });

    }



    private void populate_aya_spinner(Context con, Spinner aya_spinner, int selectedSora , int selectionPart) {
        // selectedSora is one-based, hence the -1 when indexing soraLengths.
        int soraLength = QuranManager.soraLengths[selectedSora -1];
        String soraAyas[] = new String[soraLength];
        // Labels are the one-based aya numbers; only the first carries a dot-and-spaces prefix, so
        // a 3-aya sora gives the prefixed 1, then 2 and 3.
        for(int i = 1 ; i < soraLength+1; i++){
            if(i == 1){
                soraAyas[i - 1]  = String.format(".    %d" , i);
            }else {
                soraAyas[i - 1]  = String.format("%d" , i);
            }
        }
        ArrayAdapter a = new ArrayAdapter(con , android.R.layout.simple_spinner_item , soraAyas);
        a.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        aya_spinner.setAdapter(a);
        // selectionPart here is the zero-based aya index passed in, not the field of that name.
        aya_spinner.setSelection(selectionPart , true);
    }

    public void onSetAlarmButton(View view){
        Intent intent = new Intent();

        NumberPicker hour_picker = findViewById(R.id.hourPicker);
        // Fill the fields from the pickers, replacing their defaults; these are the values
        // returned.
        alarm_hr = hour_picker.getValue();
        NumberPicker min_picker = findViewById(R.id.minPicker);
        alarm_min = min_picker.getValue();
        NumberPicker ampm_picker = findViewById(R.id.ampmPicker);
        alarm_ampm = ampm_picker.getValue();

        boolean isEveryDay = true;
        NumberPicker np = findViewById(R.id.numberAyaPicker);
        int ayasToRead = np.getValue();

        CheckBox everyday = findViewById(R.id.iseveryday);
        isEveryDay = everyday.isChecked();
        int sel = -1;


        RadioGroup radioGroup = findViewById(R.id.selPartGroup);
        // getCheckedRadioButtonId gives the id of whichever button in the group is checked.
        sel = radioGroup.getCheckedRadioButtonId();
        RadioButton rb = findViewById(sel);

        SwitchCompat toggle_event_time = findViewById(R.id.toggle_event_time);
        boolean alarmTypeEventBased = toggle_event_time.isChecked();
        boolean isChecked = rb.isChecked();
        selectionPart = 0 ;
        int sora= ((Spinner)findViewById(R.id.sora_spinner)).getSelectedItemPosition() ;
        // The sora position is used as the sora number, and the aya position plus one gives the
        // aya number.
        int aya = ((Spinner)findViewById(R.id.aya_spinner)).getSelectedItemPosition() + 1;

        // Fixed choices map to 0 to 3; any other checked id, such as the manual button, encodes
        // sora * 1000 + aya, so sora 36 with aya 12 gives 36012.
        switch (sel) {

            case R.id.start_selc:
                if (isChecked) {
                    selectionPart = 1;
                }
                break;
            case R.id.mid_selc:
                if (isChecked) {
                    selectionPart = 2;
                }
                break;
            case R.id.end_selc:
                if (isChecked) {
                    selectionPart = 3;
                }
                break;
            case R.id.any_selc :
                if (isChecked) {
                    selectionPart = 0;
                }
                break;
            default:selectionPart = sora * 1000 + aya;break;


        }
        String strevt_min =  ((TextView)findViewById(R.id.minutes_before_after)).getText().toString();

        // Read as decimal, so "08" gives 8; an empty field means no minutes.
        event_min = strevt_min.isEmpty() ? 0 : Integer.parseInt(strevt_min);
        // Raw seek bar level, between 0 and maxVolumeLevel; both are sent in the result.
        int volume = (((SeekBar) findViewById(R.id.volumeSeekBar)).getProgress())  ;


        // The result uses the same extra keys onCreate reads.
        intent.putExtra(MainActivity.EXTRA_MESSAGE_AlarmHour , alarm_hr);
        intent.putExtra(MainActivity.EXTRA_MESSAGE_AlarmMin , alarm_min);
        intent.putExtra(MainActivity.EXTRA_MESSAGE_AlarmAmPm , alarm_ampm);
        intent.putExtra(MainActivity.EXTRA_MESSAGE_Volume , volume);
        intent.putExtra(MainActivity.EXTRA_MESSAGE_MaxVolume , maxVolumeLevel);
        intent.putExtra(MainActivity.EXTRA_MESSAGE_AyasToRead , ayasToRead);
        intent.putExtra(MainActivity.EXTRA_MESSAGE_SelectionPart , selectionPart);
        intent.putExtra(MainActivity.EXTRA_MESSAGE_IsEveryday, isEveryDay );
        intent.putExtra(MainActivity.EXTRA_MESSAGE_ALARMID , alarmID);

        intent.putExtra(MainActivity.EXTRA_MESSAGE_ISEVENTBASED , alarmTypeEventBased);
        intent.putExtra(MainActivity.EXTRA_MESSAGE_EVENT_ADV , event_adv);
        intent.putExtra(MainActivity.EXTRA_MESSAGE_EVENT_EVNT , event_evt);
        intent.putExtra(MainActivity.EXTRA_MESSAGE_EVENT_MIN , event_min);

        // Clear the stored alarm state before returning the result.
        resetAlarmState();
        setResult(RESULT_OK ,intent);

        finish();


    }

    /**
     * Sets selectionPart to 0 to 3 for the fixed buttons, while any other button leaves it at 0;
     * onSetAlarmButton recomputes the value from the group before saving.
     */
    public void onRadioButtonClicked(View view) {
        // Is the button now checked?
        boolean isChecked = ((RadioButton) view).isChecked();
        selectionPart = 0 ;
        // Check which radio button was clicked
        switch(view.getId()) {
            case R.id.start_selc:
                if (isChecked) {
                    selectionPart = 1;
                }
                break;
            case R.id.mid_selc:
                if (isChecked) {
                    selectionPart = 2;
                }
                break;
            case R.id.end_selc:
                if (isChecked) {
                    selectionPart = 3;
                }
                break;
            case R.id.any_selc :
                if (isChecked) {
                    selectionPart = 0;
                }
                break;
        }
    }

    public void onCancelAlarmSetButton(View view){
        // No data intent is set, so a cancelled edit returns no extras.
        setResult(RESULT_CANCELED);
        finish();
    }

    private void resetAlarmState(){
        // If AlarmReceiver has not set up its preferences, there is nothing to clear.
        if(AlarmReceiver.sharedPref == null){
            return;
        }
        SharedPreferences.Editor editor = AlarmReceiver.sharedPref.edit();
        editor.putBoolean("AlarmState", false);
        // commit writes synchronously, so the flag is stored before finish runs.
        editor.commit();
    }

    public void onRateQuranAlarm(View view){
        // Delegates to RateThisApp to show its rating dialog for this context.
        RateThisApp.showRateDialog(view.getContext());
    }
}
