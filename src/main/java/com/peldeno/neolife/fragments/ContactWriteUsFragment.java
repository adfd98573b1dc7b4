/*
 * Lets the user write a message to the branch passed in through the fragment arguments under
 * BRANCH, prefilling name, email and phone from the stored user. send checks the fields in order
 * and stops at the first that fails, showing a toast. When all pass, it builds a plain-text body
 * and tries to open the Gmail compose screen directly. If that activity is not installed, it falls
 * back to a chooser of any app that accepts mail.
 */
package com.peldeno.neolife.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.peldeno.neolife.R;
import com.peldeno.neolife.database.DBHelper;
import com.peldeno.neolife.models.Branch;
import com.peldeno.neolife.models.User;
import com.peldeno.neolife.utils.Devices;
import com.peldeno.neolife.utils.DisplayUtils;
import com.peldeno.neolife.utils.IOUtils;

public class ContactWriteUsFragment extends Fragment {
    /**
     * Built from the class's canonical name so the argument key cannot clash with other extras.
     */
    public static final String BRANCH = ContactWriteUsFragment.class.getCanonicalName() + ".BRANCH";
    
    private Button mBack;
    private EditText mName;
    private EditText mEmail;
    private EditText mPhone;
    private EditText mSubject;
    private EditText mMessage;
    private Button mSend;
    private Branch mBranch;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_contact_write_us, null);
        DisplayUtils.setupWindow(getActivity(), v);
        
        // The arguments must carry a Branch under BRANCH; the send step needs its email and name.
        mBranch = (Branch) getArguments().getSerializable(BRANCH);
        
        mBack = (Button) v.findViewById(R.id.back);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        
        mName = (EditText) v.findViewById(R.id.name);
        mEmail = (EditText) v.findViewById(R.id.email);
        mPhone = (EditText) v.findViewById(R.id.phone);
        mSubject = (EditText) v.findViewById(R.id.subject);
        mMessage = (EditText) v.findViewById(R.id.message);
        mSend = (Button) v.findViewById(R.id.send);
        mSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        
        User user =  DBHelper.getInstance(getActivity()).getUser();
        if(user != null) {
            // Only present values are copied, so the user can still type any field the stored
            // profile lacks.
            if (user.getDisplayName() != null) { mName.setText(user.getDisplayName()); }
            if (user.getEmail() != null) { mEmail.setText(user.getEmail()); }
            if (user.getPhone() != null) { mPhone.setText(user.getPhone()); }
        }
        
        return v;
    }
    
    private void send() {
        // All lengths are measured after trimming; for example, "  ab " counts as 2 characters and
        // passes the name check.
        if (mName.getText().toString().trim().length() < 2) {
            Toast.makeText(getActivity(),
                    getResources().getString(R.string.enter_name),
                    Toast.LENGTH_SHORT).show();
        } else if (!IOUtils.emailCheck(mEmail.getText().toString().trim())) {
            Toast.makeText(getActivity(),
                    getResources().getString(R.string.enter_email),
                    Toast.LENGTH_SHORT).show();
        } else if (mPhone.getText().toString().trim().length() < 6) {
            Toast.makeText(getActivity(),
                    getResources().getString(R.string.enter_phone),
                    Toast.LENGTH_SHORT).show();
        } else if (mSubject.getText().toString().trim().length() < 2) {
            Toast.makeText(getActivity(),
                    getResources().getString(R.string.enter_subject),
                    Toast.LENGTH_SHORT).show();
        } else if (mMessage.getText().toString().trim().length() < 6) {
            Toast.makeText(getActivity(),
                    getResources().getString(R.string.enter_message),
                    Toast.LENGTH_SHORT).show();
        } else {
            String messageBody = getMessageBody(mName.getText().toString().trim(),
                    mEmail.getText().toString().trim(),
                    mPhone.getText().toString().trim(),
                    mSubject.getText().toString().trim(),
                    mMessage.getText().toString().trim());
            
            try {
                Intent emailIntent = new Intent(Intent.ACTION_VIEW);
                // Targets the Gmail compose activity explicitly. If it is absent, startActivity
                // throws ActivityNotFoundException and the catch block takes over.
                emailIntent.setClassName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{mBranch.getEmail()});
                // The mail subject is the branch name; the subject the user typed goes into the
                // body instead.
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, ((Branch) getArguments().getSerializable(BRANCH)).getName());
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, messageBody);
                emailIntent.setType("message/rfc822");
                startActivity(emailIntent);
                getActivity().overridePendingTransition(R.anim.slide_in_bottom_start_offset, R.anim.scale);
            } catch (ActivityNotFoundException e) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{mBranch.getEmail()});
                intent.putExtra(android.content.Intent.EXTRA_SUBJECT, ((Branch) getArguments().getSerializable(BRANCH)).getName());
                intent.putExtra(android.content.Intent.EXTRA_TEXT, messageBody);
                intent.setType("message/rfc822");
                // The message/rfc822 type limits the chooser to apps that handle mail.
                startActivity(Intent.createChooser(intent,getResources().getString(R.string.choose_email_client)));
            }
        }
    }
    
    /**
     * Builds labelled lines of the form "label value". A blank line follows the subject and two
     * follow the message, then a closing line names the device, or a generic device label when
     * Devices.getDeviceName returns null.
     */
    private String getMessageBody(String name, String email, String phone, String subj, String message) {
        String deviceName = Devices.getDeviceName();
        
        StringBuilder messageBody = new StringBuilder();
        messageBody.append(getResources().getString(R.string.send_mail_name) + " " +
                name + "\n");
        messageBody.append(getResources().getString(R.string.send_mail_email) + " " +
                email + "\n");
        messageBody.append(getResources().getString(R.string.send_mail_tel) + " " +
                phone + "\n");
        messageBody.append(getResources().getString(R.string.send_mail_subj) + " " +
                subj + "\n\n");
        messageBody.append(getResources().getString(R.string.send_mail_message) + " " +
                message + "\n\n\n");
        messageBody.append(getResources().getString(R.string.sent_from_my) + " " +
                (deviceName != null ? deviceName : getResources().getString(R.string.android_device)));
        
        return messageBody.toString();
    }
}
