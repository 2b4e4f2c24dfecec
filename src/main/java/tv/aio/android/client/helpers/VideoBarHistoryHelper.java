/*
 * Tracks video bar navigation as a stack whose top entry is the current state, and tells a
 * listener about the new top when moving back. addToHistory pushes a state, giving it a new
 * ChannelBarParameters built from the previous top's when it has none; setPageSelection and
 * setPageItemSelection change the top entry in place. backupHistory and restoreBackupHistory copy
 * the whole stack to and from a second stack, storing each entry's copy().
 */
package tv.aio.android.client.helpers;

import android.util.Log;

import java.util.Stack;

import tv.aio.android.client.parameters.ChannelBarParameters;
import tv.aio.android.client.parameters.VideoBarParameters;
import tv.aio.android.client.views.fragments.VideoBarFragment;

public class VideoBarHistoryHelper {
    private static String LOG_TAG = VideoBarHistoryHelper.class.getSimpleName();

    private VideoBarFragment.OnVideoBarEventListener mVideoBarEventListener;

    private Stack<VideoBarParameters> mVideoBarParametersStack = new Stack<>();
    /**
     * Backup of the main stack; only backupHistory and restoreBackupHistory read or write it.
     */
    private Stack<VideoBarParameters> mVideoBarParametersStackBackToButton = new Stack<>();

    public VideoBarHistoryHelper(VideoBarFragment.OnVideoBarEventListener videoBarEventListener){
        this.mVideoBarEventListener = videoBarEventListener;
    }

    public void setPageSelection(int pageIndex){
        if(!mVideoBarParametersStack.empty()){
            mVideoBarParametersStack.peek().setCurrentPage(pageIndex);
            Log.d(LOG_TAG, "SET PAGE INDEX: " + pageIndex);
        }
    }

    public void setPageItemSelection(int listIndex){
        if(!mVideoBarParametersStack.empty()){
            mVideoBarParametersStack.peek().setOnPageLoadedSelectedIndex(listIndex);
            Log.d(LOG_TAG, "SET PAGE ITEM INDEX: " + listIndex);
        }
    }

    /**
     * Both notify methods skip an empty stack, so popping the last entry sends no notification.
     */
    public void moveBackOneLayer(){
        if(!mVideoBarParametersStack.empty()){
            mVideoBarParametersStack.pop();
            notifyVideoBarChanged();
            notifyChannelBarChanged();
        }
    }

    public VideoBarParameters getLatestVideoBarParametersCopy(){
        // Hands out copy() of the top entry instead of the stored reference; null when empty.
        return (mVideoBarParametersStack.empty()) ? null : mVideoBarParametersStack.peek().copy();
    }

    /**
     * True only with two or more entries, meaning moveBackOneLayer would leave a state to show.
     */
    public boolean hasHistory(){
        return mVideoBarParametersStack.size() > 1;
    }

    public void addToHistory(VideoBarParameters videoBarParameters){
        Log.d(LOG_TAG, "VideoBarParameters pushed. PAGE: " + videoBarParameters.getCurrentPage() + " ITEM: " + videoBarParameters.getOnPageLoadedSelectedIndex());

        VideoBarParameters previousVideoBarParameters = getTopVideoBarParameterReference();

        // Read before the push, so this is the current top; on an empty stack nothing is carried
        // over and the entry keeps its null channel bar parameters.
        boolean shouldCopyReferenceOver = previousVideoBarParameters != null && videoBarParameters.getChannelBarParameters() == null;

        if(shouldCopyReferenceOver){
            // A new object, so the two entries never share one ChannelBarParameters instance.
            ChannelBarParameters deepCopyChannelBarParameters = new ChannelBarParameters(previousVideoBarParameters.getChannelBarParameters());

            videoBarParameters.setChannelBarParameters(deepCopyChannelBarParameters);
        }

        mVideoBarParametersStack.push(videoBarParameters);
    }

    public void clearMainHistory(){
        mVideoBarParametersStack.clear();
    }

    /**
     * Backs up the history only if at least one page has been loaded.
     */
    public void backupHistory(){
        // deepCopyStackToStack clears its target first, so copying an empty stack would wipe the
        // existing backup.
        if(!mVideoBarParametersStack.empty()){
            deepCopyStackToStack(mVideoBarParametersStack, mVideoBarParametersStackBackToButton);
        }
    }

    public void restoreBackupHistory(){
        // Replaces the main stack even when the backup is empty; no listener is notified here.
        deepCopyStackToStack(mVideoBarParametersStackBackToButton, mVideoBarParametersStack);

        VideoBarParameters videoBarParameters = getTopVideoBarParameterReference();

        Log.d(LOG_TAG, "Backup History Restored.");
        if(videoBarParameters != null){
            Log.d(LOG_TAG, "PAGE: " + videoBarParameters.getCurrentPage() + " ITEM: " + videoBarParameters.getOnPageLoadedSelectedIndex());
        }
    }

    /**
     * Notifies the listener of the title and resource of the parameters on top of the stack.
     */
    public void notifyVideoBarChanged(){
        if(!mVideoBarParametersStack.empty() && mVideoBarEventListener != null){
            mVideoBarEventListener.onVideoBarParametersChanged(mVideoBarParametersStack.peek().getTitle(), mVideoBarParametersStack.peek().getResource());
        }
    }

    private void notifyChannelBarChanged(){
        if(!mVideoBarParametersStack.empty() && mVideoBarEventListener != null){
            // The channel bar keeps what it gets and changes it as the user pages, so it gets a
            // copy: the history entry, shared with the back-to backup, must keep its channel.
            ChannelBarParameters channelBarParameters = mVideoBarParametersStack.peek().getChannelBarParameters();
            mVideoBarEventListener.onVideoBarChannelBarParametersRevert(channelBarParameters == null ? null : new ChannelBarParameters(channelBarParameters));
        }
    }

    /**
     * Gets a reference to the VideoBarParameters on top of the stack without removing it.
     * @return VideoBarParameters on top of the stack, or null if the stack is empty.
     */
    private VideoBarParameters getTopVideoBarParameterReference(){
        return (mVideoBarParametersStack.size() == 0) ? null : mVideoBarParametersStack.peek();
    }

    private void deepCopyStackToStack(Stack<VideoBarParameters> copyFrom, Stack<VideoBarParameters> copyTo){
        // Clears the target so it mirrors the source entry for entry; Stack iterates bottom to
        // top, so pushing in that order keeps the same order.
        copyTo.clear();
        for(VideoBarParameters currVideoBarParameter : copyFrom){
            copyTo.push(currVideoBarParameter.copy());
        }
    }
}
