/*
 * Lists the chats passed in the arguments, lets the user select some or all of them, and after a
 * confirmation removes the selected ones and saves the rest. onCreate reads the list, and
 * onCreateView shows it through updateList. onCreateOptionsMenu adds a select-all checkbox, and
 * the adapter reports selection changes back through updateSelectAll. The unlock button counts
 * selections and opens showDeleteConfirm, whose yes button runs removeSelected.
 */
package com.dalsafen.lockerforsnapappchat.ui;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.lockapp.ui.DeleteListAdapter;

import model.ChatItem;

import com.dalsafen.lockerforsnapappchat.R;

import listener.SelectAllListener;

import app.helper.AppConfig;
import app.helper.AppHelper;
import app.helper.AppPrefs;

import java.util.ArrayList;
import java.util.List;

public class ChatLockUnlockFragment extends Fragment {

    public ListView listView;
    public DeleteListAdapter adapter;
    public TextView emptyText;
    public List<ChatItem> chatList;
    public CheckBox selectAllCheckBox;
    public Button unlockButton;

    /**
     * Checks the box when the adapter reports select-all and every chat is selected, and unchecks
     * it when any chat is unselected. Example with three chats, all selected: selected ends at 2,
     * which equals size() - 1, so the box is checked.
     */
    public final void updateSelectAll(boolean selectAll) {
        // starts at -1 so that it equals size() - 1 when every chat is selected
        int selected = -1;
        int unselected = 0;
        for (int i = chatList.size() - 1; i >= 0; i--) {
            if (chatList.get(i).isSelected()) {
                selected++;
            } else {
                unselected++;
            }
        }
        Log.e("IsSelect", "IsSelect  " + selectAll);
        Log.e("selected", "selected  " + selected);
        Log.e("unselected", "unselected  " + unselected);

        if (selectAll == true && selected == chatList.size() - 1) {
            selectAllCheckBox.setChecked(true);
        } else if (unselected > 0) {
            selectAllCheckBox.setChecked(false);
        }
    }

    /**
     * Walks from the end so that removing an item does not shift items not yet visited. Removing a
     * chat whose name matches the stored locked package name clears that stored name. The rest is
     * saved under Selected_Chat; a failed save is only printed, and the screen still refreshes,
     * shows the toast and goes back.
     */
    public void removeSelected() {
        for (int i = chatList.size() - 1; i >= 0; i--) {
            if (chatList.get(i).isSelected()) {
                if (chatList.get(i).getName().equals(AppPrefs.getLockedPackageName())) {
                    AppPrefs.setLockedPackageName("");
                }
                chatList.remove(i);
            }
        }

        try {
            AppHelper.saveObject(getActivity(),
                    "Selected_Chat", chatList);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        adapter.notifyDataSetChanged();
        Toast.makeText(getActivity(),"Removed Successfully",Toast.LENGTH_SHORT).show();
        getActivity().onBackPressed();
    }

    /**
     * Creates the adapter on the first call with a non-empty list; later calls only notify the
     * existing adapter and do not hand it the new list. A null or empty list hides the list and
     * shows the empty text.
     */
    public void updateList(List<ChatItem> chats) {

        if (chats != null && chats.size() > 0) {

            listView.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
            if (adapter == null) {
                adapter = new DeleteListAdapter(getActivity(), chats, new SelectAllListener() {
                    @Override
                    public void onSelectAllChanged(boolean selectAll) {
                        updateSelectAll(selectAll);
                    }
                });
                listView.setAdapter(adapter);

            } else {
                adapter.notifyDataSetChanged();
            }
            adapter.selectAll = false;
        } else {
            listView.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        }

    }

    /**
     * checkedCount picks the singular or plural form of the confirmation text; cancelling the
     * dialog removes nothing.
     */
    public void showDeleteConfirm(int checkedCount) {
        AlertDialog.Builder ab = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Light_Dialog_Alert);
        ab.setMessage(getResources().getQuantityString(R.plurals.delete_confirm_msg, checkedCount));
        ab.setIcon(R.mipmap.ic_launcher);
        ab.setCancelable(true);
        ab.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                removeSelected();
                dialog.cancel();
            }
        });
        ab.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        ab.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments holding an ArrayList of ChatItem under chat_list; select-all and
        // removeSelected edit this list in place.
        chatList = (ArrayList<ChatItem>) getArguments().getSerializable("chat_list");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears the host's items so only this fragment's menu shows, and the select-all item is
        // hidden when there are no chats.
        menu.clear();
        inflater.inflate(R.menu.fragment_menu, menu);
        MenuItem item = menu.findItem(R.id.select_all);
        View v = item.getActionView();

        if(chatList.size() == 0)
            item.setVisible(false);

        LinearLayout selectAllLayout = (LinearLayout) v.findViewById(R.id.parent);
        selectAllCheckBox = (CheckBox) v.findViewById(R.id.checkbox);

        // A tap toggles the box and gives every chat the new state, so either all chats or none
        // are selected.
        selectAllLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                boolean checked = !selectAllCheckBox.isChecked();
                selectAllCheckBox.setChecked(checked);
                for (int i = 0; i < chatList.size(); i++) {
                    chatList.get(i).setSelected(checked);
                }
                adapter.notifyDataSetChanged();
            }
        });

        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.chat_lock_unlock, container, false);
        setHasOptionsMenu(true);

        emptyText = (TextView) view.findViewById(R.id.textView_not_apps);
        listView = (ListView) view.findViewById(R.id.listView);
        unlockButton = (Button) view.findViewById(R.id.btn_unlock);
        updateList(chatList);
        unlockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Counting stops at 2, which is enough to tell one selected chat from several for
                // the confirmation text.
                int checkedCount = 0;
                for (int i = chatList.size() - 1; i >= 0; i--) {
                    if (chatList.get(i).isSelected()) {
                        checkedCount++;
                        if (checkedCount > 1) {
                            break;
                        }
                    }
                }
                if (checkedCount > 0) {
                    showDeleteConfirm(checkedCount);
                } else {
                    Toast.makeText(getActivity(), "No chat selected.", Toast.LENGTH_SHORT).show();

                }
                // Runs right after the dialog is shown, without waiting for an answer, so it reads
                // the list saved before any removal. selectedCount becomes 1 when that list has
                // entries, and 0 when it is empty, null or fails to load.
                try {
                    List<ChatItem> selectedChatData = (List<ChatItem>) AppHelper.loadObject("Selected_Chat",
                            getActivity());
                    if (selectedChatData == null || selectedChatData.size() == 0) {
                        AppConfig.selectedCount = 0;
                    } else {
                        AppConfig.selectedCount = 1;
                    }

                } catch (Throwable e) {
                    AppConfig.selectedCount = 0;
                    e.printStackTrace();
                }
            }
        });
        return view;
    }


}
