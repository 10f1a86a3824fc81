/*
 * Collects feedback, made of an email, any of five preset reasons, free text and a checkbox flag,
 * and sends it in the background. onCreateView builds the reason list and checks the input when
 * submit is pressed, then starts a FeedbackSendTask with this fragment as its callback. onResult
 * receives the outcome and reports it to the user.
 */
package com.dalsafen.lockerforsnapappchat.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.lockapp.ui.ReasonListAdapter;

import model.FeedbackReason;

import com.google.android.material.snackbar.Snackbar;
import com.dalsafen.lockerforsnapappchat.R;

import task.FeedbackSendTask;

import app.helper.AppConfig;
import app.helper.AppHelper;
import app.helper.ResultStatus;

import callback.FeedbackCallback;

import java.util.ArrayList;

public class Feedback extends Fragment implements FeedbackCallback<ResultStatus> {
    public EditText emailEdit;
    public TextView filePath;
    public EditText otherEdit;
    public CheckBox logCheckBox;
    public RecyclerView recyclerView;
    public ArrayList<FeedbackReason> reasons;
    public Button submitButton;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.feedback, container, false);
        setHasOptionsMenu(true);

        emailEdit = (EditText) view.findViewById(R.id.email_edit);
        filePath = (TextView) view.findViewById(R.id.file_path);
        otherEdit = (EditText) view.findViewById(R.id.other_edit);
        logCheckBox = (CheckBox) view.findViewById(R.id.log_chk);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        submitButton = (Button) view.findViewById(R.id.submit);

        // The five reasons come from string resources and all start unselected; submit reads each
        // reason's selected state back.
        reasons = new ArrayList<FeedbackReason>();
        reasons.add(new FeedbackReason(false, getString(R.string.first), null));
        reasons.add(new FeedbackReason(false, getString(R.string.second), null));
        reasons.add(new FeedbackReason(false, getString(R.string.third), null));
        reasons.add(new FeedbackReason(false, getString(R.string.fourth), null));
        reasons.add(new FeedbackReason(false, getString(R.string.fifth), null));
        ReasonListAdapter adapter;
        adapter = new ReasonListAdapter(reasons);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager
                .setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        // Returning false lets the touch go on to the field as usual; the shared widgetFocused
        // flag is set on every touch.
        emailEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                emailEdit.setFocusableInTouchMode(true);
                AppConfig.widgetFocused = true;
                return false;
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The email is trimmed before both checks, so a blank entry counts as empty;
                // either error focuses the field and stops submission.
                if (TextUtils.isEmpty(emailEdit.getText().toString().trim())) {
                    emailEdit.requestFocus();
                    Snackbar.make(submitButton, getString(R.string.error_empty_email), Snackbar.LENGTH_SHORT).show();
                    return;
                } else if (!AppHelper.isValidEmail(emailEdit.getText().toString().trim())) {
                    emailEdit.requestFocus();
                    Snackbar.make(submitButton, getString(R.string.error_invalid_email), Snackbar.LENGTH_SHORT).show();
                    return;
                }

                // Each selected reason, in list order, is followed by a space, a newline and a
                // space, and the free text comes last. Example: reasons A and C selected with
                // other text x gives A, newline, C, newline, x.
                String subject = "";
                for (int i = 0; i < reasons.size(); i++) {
                    if (reasons.get(i).isSelected()) {
                        subject += reasons.get(i).getReason() + " \n ";
                    }
                }
                subject = subject + otherEdit.getText().toString();

                // The subject is empty only when no reason is selected and the free text is empty;
                // otherwise the network is checked before anything is sent.
                if (TextUtils.isEmpty(subject)) {
                    Snackbar.make(submitButton, getString(R.string.empty_reason), Snackbar.LENGTH_SHORT).show();
                } else if (!AppHelper.isNetworkAvailable(getActivity())) {
                    Snackbar.make(submitButton, getString(R.string.no_network_available), Snackbar.LENGTH_SHORT).show();
                } else {
                    FeedbackSendTask feedbackSendTask = new FeedbackSendTask(getActivity(),
                            logCheckBox.isChecked(),
                            Feedback.this);
                    // The task receives the subject, the file path text and the email, in that
                    // order.
                    String[] params =
                            new String[]{
                                    subject,
                                    filePath.getText().toString(),
                                    emailEdit.getText().toString()
                            };
                    feedbackSendTask.execute(params);
                }
            }
        });

        return view;
    }

    @Override
    public void onResult(ResultStatus result) {
        AppHelper.hideKeyboard(getActivity());
        switch (result) {
            case SUCCESS:
                Toast.makeText(getActivity(), getString(R.string.feedback_success), Toast.LENGTH_LONG).show();
                ((HomeActivity) getActivity()).selectDrawerItem(0);
                break;
            case FALIURE:
            case FAILED:
                Snackbar.make(submitButton, getString(R.string.feedback_error), Snackbar.LENGTH_SHORT).show();
                break;
            default:

                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears the host's menu items, so this screen shows none.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on each resume, so the title comes back when the user returns to this screen.
        getActivity().setTitle("Feedback");

    }
}
