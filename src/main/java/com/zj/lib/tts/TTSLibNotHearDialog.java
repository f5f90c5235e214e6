package com.zj.lib.tts;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shown when the user did not hear the test phrase. One button searches the store for TTS
 * engines, the other opens the engine choice; each closes the dialog first.
 */
public class TTSLibNotHearDialog extends DialogFragment {

    private View.OnClickListener onStoreClickListener;
    private View.OnClickListener onSelectEngineClickListener;

    public void setOnStoreClickListener(View.OnClickListener listener) {
        this.onStoreClickListener = listener;
    }

    public void setOnSelectEngineClickListener(View.OnClickListener listener) {
        this.onSelectEngineClickListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ttslib_dialog_not_hear, container, false);
        bindButton(view.findViewById(R.id.ttslib_btn_store), onStoreClickListener);
        bindButton(view.findViewById(R.id.ttslib_btn_select_engine), onSelectEngineClickListener);
        return view;
    }

    private void bindButton(View button, final View.OnClickListener listener) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }
}
