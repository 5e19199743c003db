/*
 * Builds the account screen in code, inside one vertical layout that show rebuilds after every
 * change of state. When logged out it offers email and password fields; login checks that both are
 * filled, posts them as form parameters, and on success stores the returned email and token
 * through UserAuth, then rebuilds. When logged in it shows the email and a logout button that
 * stores null credentials. RequestModel adds the stored token as a bearer header to later
 * requests.
 */
package io.valralor.android.controllers;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;

import java.util.HashMap;
import java.util.Map;

import io.valralor.android.R;
import io.valralor.android.request.RequestModel;
import io.valralor.android.utils.UserAuth;

public class UserFragment extends Fragment {
    private LinearLayout layout;

    /**
     * Gson fills these fields by name from the "token" and "email" keys of the login answer.
     */
    static class Login {
        String token, email;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        show();
        return layout;
    }

    private void show() {
        Context context = layout.getContext();
        // Removes the old views first, so repeated calls after a login or logout never stack two
        // forms.
        layout.removeAllViews();
        Button button = new Button(context);
        if (UserAuth.isLoggedIn(context)) {
            TextView email = new TextView(context);
            email.setText(UserAuth.getEmail(context));
            layout.addView(email);
            button.setText(R.string.logout);
            button.setOnClickListener(v -> {
                // Logging out stores a null email and token, then redraws the form.
                UserAuth.login(context, null, null);
                show();
            });
        } else {
            EditText email = field(R.string.email);
            EditText password = field(R.string.password);
            password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            button.setText(R.string.login);
            // The fields are read when the button is clicked, not when the form is built.
            button.setOnClickListener(v -> login(email.getText().toString(), password.getText().toString()));
        }
        layout.addView(button);
    }

    /**
     * Also adds the field to the layout, so the order of calls sets the order on screen: email,
     * then password, then the button added last in show.
     */
    private EditText field(int hint) {
        EditText editText = new EditText(layout.getContext());
        editText.setHint(hint);
        layout.addView(editText);
        return editText;
    }

    private void login(String email, String password) {
        Context context = layout.getContext();
        // Empty input never reaches the network; only a toast is shown.
        if (email.isEmpty() || password.isEmpty()) {
            Toast.makeText(context, R.string.empty_field, Toast.LENGTH_SHORT).show();
            return;
        }
        new RequestModel<Login>(context, Request.Method.POST, RequestModel.API + "login", Login.class, login -> {
            UserAuth.login(context, login.email, login.token);
            show();
        }, error -> {
            // Only an authentication failure shows a message; any other error, such as no
            // connection, shows nothing.
            if (error instanceof AuthFailureError) {
                Toast.makeText(context, R.string.wrong_password, Toast.LENGTH_SHORT).show();
            }
        }) {
            // The constructor queues the request, but Volley reads getParams later, when it builds
            // the form-encoded POST body, so this override still applies. It uses the email and
            // password passed to login.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("email", email);
                params.put("password", password);
                return params;
            }
        };
    }
}
