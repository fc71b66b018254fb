/*
 * Inflates the same layout as MineFragment and makes its personal and company rows open the
 * personal and company login activities; it keeps no state and sends no requests.
 */
package com.zalvevel.shenzhen;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class MessageFragment extends Fragment {
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Uses fragment_mine, so the personal_layout and company_layout ids looked up below must
        // exist in that layout.
        View result = inflater.inflate(R.layout.fragment_mine, container, false);

        LinearLayout personal_layout = (LinearLayout) result.findViewById(R.id.personal_layout);
        LinearLayout company_layout = (LinearLayout) result.findViewById(R.id.company_layout);
        personal_layout.setOnClickListener(v -> {
            Intent intent = new Intent(requireContext(),PerLoginActivity.class);
            startActivity(intent);
        });
        company_layout.setOnClickListener(v -> {
            Intent intent = new Intent(requireContext(),ComLoginActivity.class);
            startActivity(intent);
        });

        return result;
    }
    @Override
    public void onDestroy() {
        // Only passes the call on to the superclass.
        super.onDestroy();
    }
}
