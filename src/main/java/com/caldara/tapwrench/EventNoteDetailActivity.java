/*
 * Fetches one event note from the notes web service and lists its contents, whose text can hold
 * fill-in blanks written as {{...}}. onCreate reads the title and note ID and calls loadData,
 * whose FetchDataTask hands the JSON to handleResponse; that stores each item's blanks, builds the
 * content list and installs EventNoteDetailsAdapter. The adapter shows each blank as the user's
 * answer or as dashes, linked to EventNotesFillinActivity, and note buttons open
 * EventNotesEditActivity. onResume rebinds the rows so edits made there appear, and Share joins
 * the shown text with the saved notes.
 */
package com.caldara.tapwrench;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.caldara.tapwrench.models.EventNote;
import com.caldara.tapwrench.models.EventNoteContent;
import com.caldara.tapwrench.util.AppConfig;
import com.caldara.tapwrench.util.EventNotesModuleConfig;
import com.caldara.tapwrench.util.ModuleConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventNoteDetailActivity extends ActionBarListActivity implements FetchDataHandler
{
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd '@' h:mm a", Locale.US);

    private ListView listView;

    private String title;

    public EventNotesModuleConfig config;
    /**
     * The note being shown; answers and notes are read and written under this ID, and it is passed
     * on to the fill-in and edit screens.
     */
    private long eventNoteId;
    private EventNoteDetailsAdapter adapter;
    /**
     * Created on the first response and appended to by each later one; the adapter holds this same
     * list.
     */
    private List<EventNoteContent> noteSections;
    /**
     * Bundle key for the note ID; EventNotesEditActivity reads the same literal key, so both must
     * change together.
     */
    private final String NOTE_ID = "NOTE_ID";
    private final String TAG = "EventNoteDetailActivity";
    /**
     * Delimiters of a blank in content text, with the answer or user answer between them, as in
     * "{{blue}}".
     */
    private final String START_TAG = "{{";
    private final String END_TAG = "}}";

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        title = intent.getExtras().getString("TITLE");
        // Bundle.getLong gives 0 when this extra is missing.
        eventNoteId = intent.getExtras().getLong(Parcels.EVENT_NOTE.toString());

        // Only the first notes-type module config is used; it supplies the URL, page part ID,
        // token and site ID for loadData.
        config = AppConfig.getFirstModuleConfigFor(ModuleConfig.ModuleTypes.NOTES.toString()).toEventNotesModuleConfig();

        setContentView(R.layout.event_note_detail);

        listView = (ListView) findViewById(android.R.id.list);

        ActionBar bar = getSupportActionBar();
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setTitle(title);
        bar.setBackgroundDrawable(new ColorDrawable(AppConfig.getBarColor()));
        loadData();
    }
    @Override
    protected void onStart() {

        super.onStart();

        String viewName = String.format(Locale.US, "EventNote - %s", title);
        AppConfig.trackView(this, viewName);
    }

    @Override
    protected void onResume() {

        super.onResume();

        // adapter stays null until the first response arrives. Rebinding makes rows re-read stored
        // user answers and notes, so changes made on the fill-in or edit screens show on return.
        if (adapter != null)
        {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Text buffer that parseNoteBody appends to whenever a row is bound; shareButtonTapped resets
     * it before building the message.
     */
    String shareMessage = "";
    @SuppressLint("NewApi")
    public void shareButtonTapped()
    {
        // There is nothing to share until handleResponse has built the adapter.
        if (adapter == null)
        {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");

        shareMessage = "";
        for(EventNoteContent noteContent : adapter.items)
        {
            // A quote adds its body and then its citation, other types only their body; each item
            // is followed by "Note: " and its saved note when that is not empty.
            if(noteContent.getEventNoteContentType() == EventNoteContent.NoteContentTypeQuote)
            {
                shareMessage += adapter.parseNoteBody(noteContent, noteContent.getBody()) + "\n\n";
                shareMessage += adapter.parseNoteBody(noteContent,noteContent.getCitation())+ "\n\n\n";
            }
            else
            {
                shareMessage += adapter.parseNoteBody(noteContent, noteContent.getBody())+ "\n\n";
            }

            // getNote must not return null, because equals is called on the result.
            String noteString = noteContent.getNote(eventNoteId, this);

            if(!noteString.equals(""))
            {
                shareMessage += "Note: " + noteString + "\n\n";
            }
        }

        intent.putExtra(Intent.EXTRA_TEXT, shareMessage);
        startActivity(Intent.createChooser(intent, "Share with"));
    }

    private void loadData()
    {
        String detailServiceUrlFormat = "%s/pageparts/eventnotemodules/%d/eventnotes/%d?token=%s&siteId=%d";
        // Builds the content URL, then "/pageparts/eventnotemodules/", the page part ID,
        // "/eventnotes/" and the note ID, with token and siteId as query parameters; numbers are
        // formatted with Locale.US.
        String detailServiceUrl = String.format(Locale.US, detailServiceUrlFormat, config.getUrlForContent(), config.pagePartID.intValue(), eventNoteId, config.getToken(), config.getSiteIDForContent());
        ProgressDialog progressDialog = ProgressDialog.show(this, null, "Loading...", true);
        // This activity is passed as the FetchDataHandler, so the fetched response reaches
        // handleResponse.
        new FetchDataTask(this, progressDialog).execute(detailServiceUrl);
    }

    // ActionBar
    private static int shareButtonId = 1;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuItem share = menu.add(Menu.NONE, shareButtonId, Menu.NONE, "Share");
        share.setIcon(R.drawable.ic_action_share);
        share.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == shareButtonId)
        {
            shareButtonTapped();
        }
        else if (item.getItemId() == android.R.id.home)
        {
            finish();
        }

        // Super still runs after Share or Up has been handled.
        return super.onOptionsItemSelected(item);
    }

    class Range
    {
        public Integer length;
        public Integer location;
    }

    @Override
    public void handleResponse(Object response)
    {
        // A null response leaves the list empty and adapter null, which also makes Share do
        // nothing.
        if (response == null)
        {
            return;
        }

        if(noteSections ==null)
        {
            noteSections = new ArrayList<EventNoteContent>();
        }

        // Items keep their order from the response, and each item's blanks are stored through
        // addFITBsToSharedPreferences before the adapter is created and rows are bound.
        EventNote eventNote = new EventNote((JSONObject)response, this);

        for(int i = 0;i<eventNote.getEventNoteContent().size();i++)
        {
            EventNoteContent eventNoteContent = eventNote.getEventNoteContent().get(i);

            // add the content's FITBs to shared preferences
            eventNoteContent.addFITBsToSharedPreferences(this);
            noteSections.add(eventNoteContent);
        }

        // A new adapter is built over the shared noteSections list on every response.
        adapter = new EventNoteDetailsAdapter(this,noteSections);

        setListAdapter(adapter);
    }

    /**
     * Binds section headers and quote or text cells, and listens for clicks on every row's note
     * button, which carries its content item as the view tag.
     */
    public class EventNoteDetailsAdapter extends BaseAdapter implements View.OnClickListener {

        public static final String TAG = "EventNoteContentDetailActivity - EventNoteDetailsAdapter";
        private final String SELECTED_WORD = "SELECTED_WORD";
        private final String EVENT_NOTE_CONTENT = "EVENT_NOTE_CONTENT";

        private List<EventNoteContent> items;
        private Context mContext;

        public EventNoteDetailsAdapter(Context context, List<EventNoteContent> items) {
            mContext = context;
            this.items = items;

        }

        @Override
        public int getViewTypeCount() {
            // Two recycled layouts: type 1 for section headers and type 0 for quote and text
            // cells, so getItemViewType must return only these values.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            EventNoteContent note = (EventNoteContent) getItem(position);
            return note.getEventNoteContentType() == EventNoteContent.NoteContentTypeSection ? 1 : 0;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            EventNoteContent note = items.get(i);
            // Row IDs are the content items' own IDs.
            return note.getId();
        }

        @Override
        public View getView(int position, View view, ViewGroup parent)
        {
            int itemViewType = getItemViewType(position);

            // Views are recycled per type, so a header view never reaches the cell builder, and
            // the tag casts in both builders hold.
            if (itemViewType == 1)
            {
                return getSectionView(position, view, parent);
            }
            else
            {
                return getCellView(position, view, parent);
            }
        }

        public View getSectionView(int position, View view, ViewGroup viewGroup)
        {
            EventNoteContent noteContent = (EventNoteContent) getItem(position);

            SectionViewHolder viewHolder;

            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.event_note_detail_header, null);

                viewHolder = new SectionViewHolder();
                viewHolder.titleTextView = (TextView) view.findViewById(R.id.event_note_title);
                viewHolder.notesButton = (ImageButton) view.findViewById(R.id.event_note_button);
                viewHolder.notesButton.setOnClickListener(this);
                view.setTag(viewHolder);
            }
            else
            {
                viewHolder = (SectionViewHolder) view.getTag();
            }
            // Set on every bind, since a recycled row was bound to other content.
            viewHolder.notesButton.setTag(noteContent);

            SpannableStringBuilder ss = parseNoteBody(noteContent, noteContent.getBody());
            viewHolder.titleTextView.setText(ss);
            // LinkMovementMethod lets the ClickableSpan blanks receive taps.
            viewHolder.titleTextView.setMovementMethod(LinkMovementMethod.getInstance());

            return view;
        }

        public View getCellView(int position, View view, ViewGroup viewGroup)
        {

            EventNoteContent noteContent = (EventNoteContent) getItem(position);

            CellViewHolder viewHolder;

            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.event_note_detail_cell, null);

                viewHolder = new CellViewHolder();
                viewHolder.contentTextView = (TextView) view.findViewById(R.id.event_note_quote);
                viewHolder.authorTextView = (TextView) view.findViewById(R.id.event_note_author);
                viewHolder.notesButton = (ImageButton) view.findViewById(R.id.details_item_note_button);
                viewHolder.notesButton.setOnClickListener(this);
                view.setTag(viewHolder);
            }
            else
            {
                viewHolder = (CellViewHolder) view.getTag();
            }
            viewHolder.notesButton.setTag(noteContent);

            if (noteContent.getEventNoteContentType() == EventNoteContent.NoteContentTypeQuote)
            {
                layoutQuoteCell(noteContent, viewHolder);
            }
            else if (noteContent.getEventNoteContentType() == EventNoteContent.NoteContentTypeText)
            {
                layoutTextCell(noteContent, viewHolder);
            }

            // Visibility is set on every bind so a recycled cell does not keep the previous item's
            // state.
            if(noteContent.getAllowsNotes())
            {
                viewHolder.notesButton.setVisibility(View.VISIBLE);
            }
            else
            {
                viewHolder.notesButton.setVisibility(View.GONE);
            }

            return view;

        }

        private void layoutTextCell(EventNoteContent noteContent, CellViewHolder viewHolder)
        {
            // A recycled cell may have shown an italic quote with a visible citation, so both are
            // reset here.
            viewHolder.contentTextView.setTypeface(null, Typeface.NORMAL);
            viewHolder.authorTextView.setVisibility(View.GONE);

            SpannableStringBuilder ss = parseNoteBody(noteContent, noteContent.getBody());
            viewHolder.contentTextView.setText(ss);
            viewHolder.contentTextView.setMovementMethod(LinkMovementMethod.getInstance());
        }

        private void layoutQuoteCell(EventNoteContent noteContent, CellViewHolder viewHolder)
        {
            viewHolder.contentTextView.setTypeface(null, Typeface.ITALIC);
            viewHolder.authorTextView.setTypeface(null, Typeface.ITALIC);
            viewHolder.authorTextView.setText(noteContent.getCitation());
            viewHolder.authorTextView.setVisibility(View.VISIBLE);

            SpannableStringBuilder ss = parseNoteBody(noteContent, noteContent.getBody());
            viewHolder.contentTextView.setText(ss);
            viewHolder.contentTextView.setMovementMethod(LinkMovementMethod.getInstance());

            // The citation goes through the same blank substitution as the body.
            ss = parseNoteBody(noteContent, noteContent.getCitation());
            viewHolder.authorTextView.setText(ss);
            viewHolder.authorTextView.setMovementMethod(LinkMovementMethod.getInstance());
        }

        /**
         * Substitutes user answers and builds the clickable spans. It also appends the result and
         * a newline to the activity's shareMessage, so each row bind makes that buffer longer.
         */
        private SpannableStringBuilder parseNoteBody(EventNoteContent noteContent, String content)
        {
            SpannableStringBuilder parsedNoteBody = updateContentWithUserAnswers(noteContent, content);
            shareMessage += parsedNoteBody + "\n";
            return parsedNoteBody;
        }

        /**
         * First pass: puts user answer i inside the i-th "{{...}}" and keeps the delimiters, so
         * "The sky is {{blue}}." becomes "The sky is {{grey}}." for "grey" and "The sky is {{}}."
         * for an empty answer. A missing user answer throws JSONException, which is logged; that
         * blank stays as it was and the loop moves on.
         */
        private SpannableStringBuilder updateContentWithUserAnswers(EventNoteContent noteContent, String content)
        {
            JSONArray answers = noteContent.getAnswers(eventNoteId, mContext);
            JSONArray userAnswers = noteContent.getUserAnswers(eventNoteId, mContext);
            StringBuilder mutableContent = new StringBuilder(content);

            int firstOccurrence = mutableContent.indexOf(START_TAG);
            int secondOccurrence = mutableContent.indexOf(END_TAG);

            // Stops when the content has no more blanks, as a quote's citation has none.
            for (int i = 0; i < answers.length() && firstOccurrence != -1; i++)
            {
                try {
                    String userAnswer = userAnswers.getString(i);
                    mutableContent = mutableContent.replace(firstOccurrence + START_TAG.length(), secondOccurrence, userAnswer);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Searching again from just past the previous "{{" skips the blank just filled,
                // and the "}}" search starts at the new "{{" so the two pair up.
                firstOccurrence = mutableContent.indexOf(START_TAG, firstOccurrence + START_TAG.length());
                secondOccurrence = mutableContent.indexOf(END_TAG, firstOccurrence);
            }

            return buildClickableText(answers, userAnswers, noteContent, mutableContent.toString());
        }

        /**
         * Second pass: removes the delimiters and puts a link over each blank, taking answers in
         * the same order as the first pass.
         */
        private SpannableStringBuilder buildClickableText(JSONArray answers, JSONArray userAnswers, EventNoteContent noteContent, String updatedNoteBody)
        {
            SpannableStringBuilder clickableText = new SpannableStringBuilder(updatedNoteBody);
            int startIndex = -1;

            for(int i = 0; i < answers.length(); i++)
            {
                try {
                    String answer = answers.getString(i);
                    String userAnswer = userAnswers.getString(i);
                    int endIndex;

                    ClickableSpan cSpan;

                    if (!userAnswer.equals(""))
                    {
                        // startIndex starts at -1, which indexOf treats as 0; later searches
                        // resume inside the word placed last time, which is past its removed tags.
                        startIndex = clickableText.toString().indexOf(START_TAG, startIndex);
                        if (startIndex == -1)
                        {
                            // No more blanks in this content, e.g. a quote's citation.
                            return clickableText;
                        }
                        startIndex += START_TAG.length();
                        endIndex = startIndex + userAnswer.length();

                        // For "The sky is {{grey}}." the "{{" is at 11, so startIndex becomes 13
                        // and endIndex 17; replacing 11 to 19 leaves "The sky is grey.", and the
                        // span below covers 11 to 15, the word itself.
                        clickableText.replace(startIndex - START_TAG.length(), endIndex + END_TAG.length(), userAnswer);

                        cSpan = getClickableSpan(i, clickableText.toString(), noteContent);

                    }
                    else
                    {
                        // updateContentWithUserAnswers has already put the empty user answer in
                        // place of the answer, so the blank is "{{}}" and its "}}" is the first
                        // one left.
                        startIndex = clickableText.toString().indexOf(END_TAG);
                        if (startIndex == -1)
                        {
                            return clickableText;
                        }

                        // The dashes are as long as the correct answer, so the blank shows the
                        // answer's length; an empty answer still gets one dash.
                        endIndex = startIndex + answer.length();

                        int blankSpaceLength = endIndex - startIndex;
                        if (startIndex == endIndex)
                        {
                            blankSpaceLength = 1;
                        }
                        char[] charArray = new char[blankSpaceLength];
                        Arrays.fill(charArray, '-');
                        String blankSpace = new String(charArray);

                        // For "The sky is {{}}." with answer "blue", "}}" is at 13 and endIndex is
                        // 17; replacing 11 to 15 gives "The sky is ----.", and the span covers 11
                        // to 15.
                        clickableText.replace(startIndex - START_TAG.length(), startIndex + END_TAG.length(), blankSpace);

                        cSpan = getClickableSpan(i, clickableText.toString(), noteContent);
                    }

                    // Both branches counted from positions that still included "{{", so
                    // subtracting the tag length maps both bounds onto the text after the tags
                    // were removed.
                    clickableText.setSpan(cSpan, startIndex - START_TAG.length(), endIndex - END_TAG.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return clickableText;
        }

        private ClickableSpan getClickableSpan(final int answerIndex, final String sentence, final EventNoteContent noteContent)
        {
            ClickableSpan cSpan = new ClickableSpan()
            {
                @Override
                public void onClick(View view)
                {
                    // Only a tap on a TextView showing spanned text opens the fill-in screen.
                    if(TextView.class.isInstance(view))
                    {
                        if(Spanned.class.isInstance(((TextView) view).getText()))
                        {
                            // The fill-in screen gets the blank's index, the content item and the
                            // note ID, which together identify the answer to edit.
                            Intent intent = new Intent(view.getContext(), EventNotesFillinActivity.class);

                            Bundle bundle = new Bundle();
                            bundle.putInt(SELECTED_WORD, answerIndex);
                            bundle.putParcelable(EVENT_NOTE_CONTENT, noteContent);
                            bundle.putLong(NOTE_ID, eventNoteId);

                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    }
                }
            };

            return cSpan;
        }

        @Override
        public void onClick(View v)
        {
            // The tag is the content item set on this button in its latest bind.
            EventNoteContent noteContent = (EventNoteContent)v.getTag();

            Intent intent = new Intent(mContext, EventNotesEditActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable(Parcels.EVENT_NOTE_CONTENT.toString(), noteContent);
            bundle.putLong(NOTE_ID,eventNoteId);
            intent.putExtras(bundle);
            startActivity(intent);
        }

    }

    /**
     * Cached views of a quote or text cell; authorTextView shows the citation for quotes and is
     * hidden for text.
     */
    private class CellViewHolder {
        TextView contentTextView;
        TextView authorTextView;
        ImageButton notesButton;
    }

    private class SectionViewHolder
    {
        TextView titleTextView;
        ImageButton notesButton;
    }
}
