/*
 * Lets the user type a writing and hands it back to the activity that started this one for a
 * result. The toolbar arrow leaves without setting a result here. The OK button puts the EditText
 * text under extra "typing", sets RESULT_OK and then closes.
 */
package com.alnevia.enjoywriting.WritingReview;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alnevia.enjoywriting.R;
import com.alnevia.enjoywriting.common.BaseActivity;

/**
 * Text box for typing a writing; OK returns the text to SubmitWritingActivity as extra "typing".
 */
public class WritingTypingActivity extends BaseActivity {

    private Toolbar mToolbar;
    private EditText typingEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.writing_typing);
        mToolbar = (Toolbar) findViewById(R.id.sub_toolbar);
        mToolbar.setTitle("输入作文");
        mToolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.drawable.icon_back);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This path calls no setResult of its own, unlike the OK button below.
                ewfinish();
            }
        });
        typingEdit = (EditText) findViewById(R.id.typing_edit);
        Button okBtn = (Button) findViewById(R.id.typing_ok);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The text is copied to a String at the moment of the click, so later edits cannot
                // reach the returned Intent.
                intent.putExtra("typing", typingEdit.getText().toString());
                // setResult comes before ewfinish so the result is in place when the activity
                // closes.
                setResult(RESULT_OK, intent);
                ewfinish();
            }
        });
    }
}
