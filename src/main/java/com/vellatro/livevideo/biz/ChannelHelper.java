/*
 * Keeps one shared instance that loads every channel row from the database into allList and
 * derives the playable currList from it according to the saved list type: authorized only, visible
 * only, or all. It tracks the current and previous channel both as list positions and as objects.
 * The constructor loads the lists before restoring the indices from SharedPreferences, because
 * initIndex resolves those indices against currList. Navigation and lookup methods read currList,
 * while setCurrChannel and setLastChannel write the chosen channel's newIndex back to preferences.
 * After a database change, callers reload and then relocate, which finds the current and previous
 * channels again in the new list by id and name.
 */
package com.vellatro.livevideo.biz;

import com.vellatro.dvb.ChannelInfo;
import com.vellatro.livevideo.db.Tables;
import com.vellatro.livevideo.db.dao.AliasTableDAO;
import com.vellatro.livevideo.db.dao.HyChannelDAO;
import com.vellatro.livevideo.utils.ChannelUtil;
import com.vellatro.livevideo.utils.LogUtil;
import com.vellatro.livevideo.utils.SPUtil;
import com.vellatro.livevideo.utils.StrUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * 频道管理类：
 * a.持有电视所有频道数据 <br>
 * b.持有当前播放/上一个播放的频道的引用，并提供其他获取频道数据的方法<br>
 * c.当前播放/上一个播放的频道索引存在本地SharedPreferences
 */
public final class ChannelHelper {
    static final String TAG = ChannelHelper.class.getSimpleName();

    /**
     * Upper bound on the length of the list that rebuildOftenWatchList returns; a shorter list is
     * topped up from recommended names.
     */
    private static final int OFTEN_WATCH_SIZE = 15;

    private HyChannelDAO hyChannelDao;
    private AliasTableDAO aliasDao;
    /**
     * Channels the player moves through. It is either a filtered copy of allList, or allList
     * itself for ALL_TYPE and unknown types, in which case both fields refer to one list object.
     */
    private List<HyChannel> currList;
    /**
     * Every channel row from the database, including hidden and unauthorized ones; id lookups and
     * the often-watch ranking read this list rather than currList.
     */
    private List<HyChannel> allList;
    private HyChannel currChannel;
    private HyChannel lastChannel;
    /**
     * -1 means no current channel; any other value is used as a position in currList by the
     * getters and by prev/next navigation.
     */
    private  int currIndex;
    private  int lastIndex;
    /**
     * One-based channel number restored from preferences, default 0; getSpecifiedChannel maps the
     * values 1 to size onto positions 0 to size-1.
     */
    private  int specifiedIndex;

    /**
     * Holder idiom: the JVM initializes this class on the first getInstance call, and class
     * initialization runs the constructor and its database load exactly once.
     */
    private static class Holder {
        private static final ChannelHelper instance = new ChannelHelper();
    }

    public static ChannelHelper getInstance() {
        return Holder.instance;
    }

    private ChannelHelper() {
        hyChannelDao = HyChannelDAO.getInstance();
        aliasDao = AliasTableDAO.getInstance();
        currList = new ArrayList<HyChannel>();
        allList = new ArrayList<HyChannel>();
        currChannel = null;
        lastChannel = null;
        currIndex = -1;
        lastIndex = -1;
        specifiedIndex = -1;

        // Lists must exist before initIndex runs, since it checks the saved indices against
        // currList.size().
        loadChannelListFromDB();
        initIndex(); //从SharedPreferences恢复索引
    }

    private void initIndex() {
        currIndex = getCurrIndexFromPrefs();
        lastIndex = getLastIndexFromPrefs();
        specifiedIndex = getSpecifiedIndexFromPrefs();
        LogUtil.debug(TAG, "initIndex : currIndex = " + currIndex + ",lastIndex = " + lastIndex);

        // A missing preference (-1) falls back to the first channel when the list is non-empty. A
        // saved index past the end, such as 7 with 5 channels, keeps that index and leaves
        // currChannel null.
        if (currIndex < 0 && currList.size()>0) {
            currIndex = 0;
        }
        if (currIndex >= 0 && currIndex < currList.size()) {
            currChannel = currList.get(currIndex);
        }

        if (lastIndex < 0 && currList.size()>0) {
            lastIndex = 0;
        }
        if (lastIndex >= 0 && lastIndex < currList.size()) {
            lastChannel = currList.get(lastIndex);
        }
    }

    public List<HyChannel> getCurrList() {
        return currList;
    }
    /**
     * Returns the channel in the freshly loaded allList that has the same database id as a channel
     * object from before the reload, or null for null input or no match. Hidden channels are
     * returned too, so relocate checks hideFlag itself.
     */
    private HyChannel getByOld(HyChannel old) {
        if(old!=null) {
            for (int i = 0; i < allList.size(); i++) {
                HyChannel channel = allList.get(i);
                if (old.id == channel.id) {
                    return channel;
                }
            }
        }
        return null;
        
    }
    
    /**
     * Matches the old current channel by id in allList, then by channelName in currList. If it is
     * gone or hidden, both current and last go to position 0. If it is visible but absent from
     * currList (for example unauthorized under the smart type), the name loop finds nothing and
     * currIndex and currChannel keep their previous values.
     */
    public void relocate(HyChannel oldCurr, HyChannel oldLast) {
       if(currList.size()==0) {
           currIndex = -1;
           currChannel = null;
           lastIndex = -1;
           lastChannel = null;
       } else {
           HyChannel curr =  getByOld(oldCurr);
           LogUtil.debug(TAG, "relocate curr = "+ curr);
           if(curr!=null && curr.hideFlag==Tables.Defines.SHOW_FLAG) {
               for (int i = 0; i < currList.size(); i++) {
                   HyChannel channel = currList.get(i);
                   if (channel.channelName.equals(curr.channelName)) {
                       currIndex = i;
                       currChannel = channel;
                       break;
                   }
               }
           } else {
               //当前频道被隐藏或不存在时，直接置为频道列表的第一个
               currIndex = 0;
               currChannel = currList.get(0);
               lastIndex = 0;
               lastChannel = currList.get(0);
               // Returning here skips the oldLast lookup, so the last channel follows the current
               // one to the first position.
               return;
           }
           HyChannel last =  getByOld(oldLast);
           LogUtil.debug(TAG, "relocate last = "+ last);
           if(last!=null && last.hideFlag==Tables.Defines.SHOW_FLAG) {
               for (int i = 0; i < currList.size(); i++) {
                  HyChannel channel = currList.get(i);
                  if (channel.channelName.equals(last.channelName)) {
                      lastIndex = i;
                      lastChannel = channel;
                      break;
                  }
              }
           } else {
               lastIndex = 0;
               lastChannel = currList.get(0);
           }
       }
        
    }


    public void reload() {
        loadChannelListFromDB();
    }
    /**
     * relocate(null, null) ends with both indices at 0 when the reloaded list is non-empty, or at
     * -1 with null channels when it is empty, because getByOld(null) yields null.
     */
    public void resetAndload() {
        reset();
        reload();
        relocate(null, null);
    }
    /**
     * specifiedIndex and its preference are left alone here; clearChannelData removes them
     * separately.
     */
    public void reset() {
        currIndex = -1;
        lastIndex = -1;
        currChannel = null;
        lastChannel = null;
        allList.clear();
        currList.clear();
        removeCurrIndex();
        removeLastIndex();
    }
    private void loadChannelListFromDB() {
        LogUtil.debug(TAG, "loadChannelListFromDB");
        // Clearing before reassigning also empties any list object handed out earlier by
        // getCurrList, since callers hold the same reference.
        allList.clear();
        currList.clear();
        loadAllList();
        initCurrList();
    }

    private void loadAllList() {
        LogUtil.info(TAG, "loadAllList");
        allList = hyChannelDao.loadAll();
    }

    private void initCurrList() {
        LogUtil.info(TAG, "initCurrentList");
        // The list type is read on every load, so a changed setting only takes effect after the
        // next reload.
        int channelListType = ChannelUtil.getChannelListType();
        switch (channelListType) {
        case Tables.Defines.SMART_TYPE:
            currList = getSmartList();
            break;
        case Tables.Defines.EDIT_TYPE:
            currList = getVisibleList();
            break;
        case Tables.Defines.ALL_TYPE:
            currList = allList;
            break;
        default:
            currList = allList;
        }
    }

    /**
     * Keeps channels whose authFlag equals AUTHORIZED_TYPE, in database order; hideFlag is not
     * checked here.
     */
    private List<HyChannel> getSmartList() {
        LogUtil.info(TAG, "getSmartList");
        List<HyChannel> resultList = new ArrayList<HyChannel>();
        for (int i = 0; i < allList.size(); i++) {
            HyChannel hc = allList.get(i);
            if (hc.authFlag == Tables.Defines.AUTHORIZED_TYPE) {
                resultList.add(hc);
            }
        }
        return resultList;
    }

    /**
     * Keeps channels whose hideFlag equals SHOW_FLAG, in database order; authFlag is not checked
     * here.
     */
    private List<HyChannel> getVisibleList() {
        LogUtil.info(TAG, "getVisibleList");
        List<HyChannel> resultList = new ArrayList<HyChannel>();
        for (int i = 0; i < allList.size(); i++) {
            HyChannel hc = allList.get(i);
            if (hc.hideFlag == Tables.Defines.SHOW_FLAG) {
                resultList.add(hc);
            }
        }
        return resultList;
    }

    public int getSize() {
        return currList.size();
    }

    public void updateHyChannel(HyChannel hc) {
        LogUtil.info(TAG, "updateHyChannel");
        hyChannelDao.update(hc);
    }

    /**
     * -1 is returned when no index has been saved yet.
     */
    private int getCurrIndexFromPrefs() {
        return SPUtil.getInt("channel_curr_index", -1);
    }

    private int getLastIndexFromPrefs() {
        return SPUtil.getInt("channel_last_index", -1);
    }
    /*
     * 获取指定频道的索引
     */
    private int getSpecifiedIndexFromPrefs() {
        // A default of 0 makes getSpecifiedChannel fall back to the first channel.
        return SPUtil.getInt("play_specified_channel",0);
    }

    private void saveLastIndexToPrefs() {
        // Stores the channel's newIndex rather than its list position, or -1 when there is no last
        // channel.
        SPUtil.putInt("channel_last_index", lastChannel != null ? lastChannel.newIndex : -1);
    }

    private void removeLastIndex() {
        SPUtil.remove("channel_last_index");
    }

    private void saveCurrIndexToPrefs() {
        SPUtil.putInt("channel_curr_index", currChannel != null ? currChannel.newIndex : -1);
    }

    private void removeCurrIndex() {
        SPUtil.remove("channel_curr_index");
    }
    private void removeSpecifiedIndex(){
        SPUtil.remove("play_specified_channel");
    }

    /**
     * Current shifts into last only for a non-null channel that differs by reference from the
     * current one, so selecting the same object again keeps the previous channel. currIndex takes
     * channel.newIndex, and both preferences are written at once.
     */
    public void setCurrChannel(HyChannel channel) {
        if (channel != null && channel != currChannel) {
            lastChannel = currChannel;
            lastIndex = currIndex;
            currChannel = channel;
            currIndex = channel.newIndex;
            saveCurrIndexToPrefs();
            saveLastIndexToPrefs();
        }
        LogUtil.debug(TAG, "setCurrChannel lastIndex = "+lastIndex+", currIndex = " + currIndex);
    }

    /**
     * Collects visible channels from allList with a positive score, highest first, and cuts the
     * list to 15. If it has fewer than 15, it walks ChannelUtil.recOftenChannels in order and, for
     * each standard name, adds the first alias that names a channel in currList not already
     * present. Example: 3 scored channels leave room for up to 12 recommended ones.
     */
    public List<HyChannel> rebuildOftenWatchList() {
        LogUtil.info(TAG, "rebuildOftenWatchList~~~");
        long start = System.currentTimeMillis();
        List<HyChannel> oftenList = new ArrayList<HyChannel>();
        for (int i = 0; i < allList.size(); i++) {
            HyChannel hc = allList.get(i);
            if ((hc.score > 0)&&(hc.hideFlag == Tables.Defines.SHOW_FLAG)) {
                oftenList.add(hc);
            }
        }
        LogUtil.info(TAG, "rebuildOftenWatchList~~~oftenList.size = " + oftenList.size());
        Collections.sort(oftenList, new Comparator<HyChannel>() {

            @Override
            public int compare(HyChannel lhc, HyChannel rhc) {
                // Gives descending score order. Both scores are positive after the filter, so the
                // difference cannot overflow.
                return rhc.score - lhc.score;
            }
            
        });
        if (oftenList.size() > OFTEN_WATCH_SIZE) {
            // subList returns a view backed by the sorted list, not a separate copy.
            oftenList = oftenList.subList(0, OFTEN_WATCH_SIZE);
        } else if (oftenList.size() < OFTEN_WATCH_SIZE) {
            String[] oftenArray = ChannelUtil.recOftenChannels;
            for (int i = 0; i < oftenArray.length; i++) {
                if (oftenList.size() >= OFTEN_WATCH_SIZE) {
                    break;
                }
                List<Map<String, String>> nickNames = aliasDao.queryNickNamesByStandard(oftenArray[i]);
                for (Map<String, String> map : nickNames) {
                    // Aliases are trimmed before the case-insensitive comparison with
                    // channelNameSimple.
                    String nickName = map.get("alias").trim();
                    int index = indexOfName(currList, nickName);
                    if (index >= 0 && indexOfName(oftenList, nickName) < 0) {
                        oftenList.add(currList.get(index));
                        // At most one channel is added per standard name, even when several of its
                        // aliases match.
                        break;
                    }
                }
            }
        }
        LogUtil.trace(TAG, "rebuildOftenWatchList time = "+(System.currentTimeMillis()-start));
        return oftenList;
    }

    /**
     * Position of the first channel whose channelNameSimple equals name ignoring case, or -1.
     */
    private int indexOfName(List<HyChannel> list, String name) {
        for (int i = 0; i < list.size(); i++) {
            HyChannel hc = list.get(i);
            String cName = hc.channelNameSimple;
            if (cName.equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * For a non-empty list, an index at or past the size is reset to 0 and the first channel is
     * returned; a negative index returns null.
     */
    public HyChannel getCurrChannel() {
    	LogUtil.debug(TAG, "getCurrChannel currIndex = "+currIndex+",list.size = "+currList.size());
        HyChannel channel = null;
        if (currIndex >= 0 && currIndex < currList.size()) {
            channel = currList.get(currIndex);
        }else{
        	if(currIndex >= currList.size()){
        		currIndex=0;
        		channel = currList.get(currIndex);
        	}
        }

        return channel;
    }
     	/**
	 * 根据保存的数据获取指定的频道，指定频道不存在时返回列表第一个频道
	 * @return
	 */
    public HyChannel getSpecifiedChannel() {
        LogUtil.debug(TAG, "getSpecifiedChannel specifiedIndex = "+specifiedIndex+",list.size = "+currList.size());
	    HyChannel channel = null;
	    if(specifiedIndex > 0 && specifiedIndex <= currList.size()) {
	        channel = currList.get(specifiedIndex - 1); 
        } else if (specifiedIndex > currList.size() || specifiedIndex <= 0) {
            specifiedIndex = 0;
            channel = currList.get(specifiedIndex);
	    }
        return channel;
    }

    /**
     * Writes the channel's newIndex to preferences immediately; a null channel stores -1.
     */
    public void setLastChannel(HyChannel channel) {
        lastChannel = channel;
        saveLastIndexToPrefs();
    }

    /**
     * Same clamping as getCurrChannel, applied to lastIndex.
     */
    public HyChannel getLastChannel() {
        LogUtil.debug(TAG, "getLastChannel lastIndex = "+lastIndex+",list.size = "+currList.size());
        HyChannel channel = null;
        if (lastIndex >= 0 && lastIndex < currList.size()) {
            channel = currList.get(lastIndex);
        }else{
        	if(lastIndex >= currList.size()){
        		lastIndex=0;
        		channel = currList.get(lastIndex);
        	}	
        }

        return channel;
    }
    
    public int getCurrIndex() {
        return currIndex;
    }
    
    public int getLastIndex() {
      return lastIndex;
    }

    /**
     * 获取上一频道
     * @return
     */
    public HyChannel getPrevChannel() {
        HyChannel channel = null;
        int prevIndex = currIndex - 1;
        if (currList.size() == 0) {
            channel = null;
        } else {
            if (prevIndex < 0) {
                prevIndex = currList.size() - 1;
            }
            channel = currList.get(prevIndex);
        }
        return channel;
    }
    /**
     * 判断指定频道号码是否有效
     * @param num
     * @return
     */
    public int specifiedNumEffective(int num) {
        if(currList == null || currList.size()<1) {
            LogUtil.trace(TAG, "specifiedNumEffective currList is null!");
            return  getCurrIndexFromPrefs() + 1;
        }
        if (num <= 0 || num > currList.size()) {
            LogUtil.trace(TAG, "specifiedNumEffective num is out of currList size!");
            num = getCurrIndexFromPrefs()+1;
        }
        return num ;
    }
    /**
     * 获取下一频道
     * @return
     */
    public HyChannel getNextChannel() {
        HyChannel channel = null;
        int nextIndex = currIndex + 1;
        if (currList.size() == 0) { 
            channel = null;
        } else {
            if (nextIndex > currList.size() - 1) {
                nextIndex = 0;
            }
            channel = currList.get(nextIndex);
        }
        return channel;
    }

    /**
     * 按频道号获取指定的频道
     * @param number
     * @return
     */
    public HyChannel getChannelByNumber(int number) {
        for (int i = 0; i < currList.size(); i++) {
            HyChannel channel = currList.get(i);
            if (channel.channelNumber == number) {
                return channel;
            }
        }
        return null;
    }

    /**
     * 按频道名获取频道
     * @param channelName
     * @return
     */
    public HyChannel getChannelByName(String channelName) {
        for (int i = 0; i < currList.size(); i++) {
            HyChannel channel = currList.get(i);
            if (channel.channelNameSimple.equalsIgnoreCase(channelName)) {
                return channel;
            }
        }
        return null;
    }
    public HyChannel getChannelByIndex(int index) {
        if (index >= 0 && index < currList.size()) {
            return currList.get(index);
        }
        return null;
    }
    /**
     * 按频道的index获取指定的DVB频道
     * @param index
     * @return
     */
    public HyChannel getChannelByJniIndex(int index) {
       for (int i = 0; i < currList.size(); i++) {
            HyChannel channel = currList.get(i);
            if (channel.type == HyChannel.Type.DVB && channel.index == index) {
                return channel;
            }
        }
        return null;
    }
    public HyChannel getFirstChannel() {
        return currList.size() > 0 ? currList.get(0) : null;
    }
    /**
     * 获取指定频道
     * @param channelInfo
     * @return
     */
    public HyChannel getByChannelInfo(ChannelInfo channelInfo) {
        LogUtil.debug(TAG, "getByChannelInfo : " + channelInfo);
        HyChannel hyChannel = null;

        if (channelInfo != null) {
            String channelName = channelInfo.getServiceName();
            int channelNumber = channelInfo.getChannelNumber();
            int channelIndex = channelInfo.getChannelId();
            //先按频道名查找
            hyChannel = getChannelByName(channelName);
            //别名表中查找
            if (hyChannel == null && !StrUtil.isNullOrEmpty(channelName)) {
                ArrayList<String> allnickName = aliasDao.queryAllAliasChannelName(channelName);
                // null: the name is no alias of a known channel
                for (String nickName : allnickName == null ? new ArrayList<String>() : allnickName) {
                    for (int i = 0; i < currList.size(); i++) {
                        HyChannel channel = currList.get(i);
                        String cName = channel.channelNameSimple;
                        if (cName.equalsIgnoreCase(nickName)) {
                            return channel;
                        }
                    }
                }
            }
            //再按照channel Id获取频道
            if (hyChannel == null && channelIndex > 0) {
                for (int i = 0; i < currList.size(); i++) {
                    HyChannel channel = currList.get(i);
                    if (channel.newIndex == channelIndex) {
                        return channel;
                    }
                }
            }
            //按channel number查找
            if (hyChannel == null && channelNumber > 0) {
                hyChannel = getChannelByNumber(channelNumber);
            }
        }
        LogUtil.error(TAG, "getChannelIndex hyChannel = " + hyChannel);
        return hyChannel;
    }

    /**
     * Empties memory, stored indices and the channel tables, then resets the list type to ALL_TYPE
     * so the next load shows every channel.
     */
    public void clearChannelData() {
        reset();
        hyChannelDao.clearAllChannelTable();
        removeSpecifiedIndex();
        ChannelUtil.saveChannelListType(Tables.Defines.ALL_TYPE);
    }
}
