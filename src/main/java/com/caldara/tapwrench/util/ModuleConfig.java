/*
 * Turns one module entry of the app configuration, a map of string keys to values, into a
 * ModuleConfig, and maps its Kind onto the activity and fragment that show it. loadModules walks
 * the Modules list. loadModule sends each entry either to the plain map constructor (Kind CUSTOM)
 * or to the ModuleTypes constant named by Kind, whose createConfig may build a typed subclass. The
 * raw map is kept in config, so getOption, the content-source getters and later typed rebuilds all
 * read the same entries. Instances travel between components as Parcelables, but only a subset of
 * their fields is carried.
 */
package com.caldara.tapwrench.util;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.caldara.tapwrench.AboutActivity;
import com.caldara.tapwrench.AboutFragment;
import com.caldara.tapwrench.BannerRotatorsActivity;
import com.caldara.tapwrench.BannerRotatorsFragment;
import com.caldara.tapwrench.BlogItemsActivity;
import com.caldara.tapwrench.BlogItemsFragment;
import com.caldara.tapwrench.CentamanActivity;
import com.caldara.tapwrench.CentamanSignUpFragment;
import com.caldara.tapwrench.CustomContentActivity;
import com.caldara.tapwrench.CustomContentFragment;
import com.caldara.tapwrench.EventNotesActivity;
import com.caldara.tapwrench.EventNotesFragment;
import com.caldara.tapwrench.EventSeriesActivity;
import com.caldara.tapwrench.EventSeriesFragment;
import com.caldara.tapwrench.EventsActivity;
import com.caldara.tapwrench.EventsFragment;
import com.caldara.tapwrench.ExhibitsActivity;
import com.caldara.tapwrench.ExhibitsFragment;
import com.caldara.tapwrench.ExhibitsMapActivity;
import com.caldara.tapwrench.ExhibitsMapFragment;
import com.caldara.tapwrench.HomeDashboard;
import com.caldara.tapwrench.LandingActivity;
import com.caldara.tapwrench.LandingFragment;
import com.caldara.tapwrench.LocationsListActivity;
import com.caldara.tapwrench.LocationsListFragment;
import com.caldara.tapwrench.MapViewActivity;
import com.caldara.tapwrench.MapViewFragment;
import com.caldara.tapwrench.MediaArchiveActivity;
import com.caldara.tapwrench.MediaArchiveFragment;
import com.caldara.tapwrench.MediaChannelActivity;
import com.caldara.tapwrench.MediaChannelFragment;
import com.caldara.tapwrench.NewsActivity;
import com.caldara.tapwrench.NewsFragment;
import com.caldara.tapwrench.NewsFromRSSActivity;
import com.caldara.tapwrench.NewsFromRSSFragment;
import com.caldara.tapwrench.PagesListActivity;
import com.caldara.tapwrench.PagesListFragment;
import com.caldara.tapwrench.PhotoBoothFrameSelectionActivity;
import com.caldara.tapwrench.PhotoBoothFrameSelectionFragment;
import com.caldara.tapwrench.PhotoGalleryActivity;
import com.caldara.tapwrench.PhotoGalleryFragment;
import com.caldara.tapwrench.RSSPodcastActivity;
import com.caldara.tapwrench.RSSPodcastFragment;
import com.caldara.tapwrench.RateAppActivity;
import com.caldara.tapwrench.RateAppFragment;
import com.caldara.tapwrench.StoreDirectoryHomeActivity;
import com.caldara.tapwrench.StoreDirectoryHomeFragment;
import com.caldara.tapwrench.StoreDirectoryIndexActivity;
import com.caldara.tapwrench.StoreDirectoryIndexFragment;
import com.caldara.tapwrench.StoreDirectoryMapActivity;
import com.caldara.tapwrench.StoreDirectoryMapFragment;
import com.caldara.tapwrench.StorePromotionsIndexActivity;
import com.caldara.tapwrench.StorePromotionsIndexFragment;
import com.caldara.tapwrench.TwitterActivity;
import com.caldara.tapwrench.WebActivity;
import com.caldara.tapwrench.WebFragment;
import com.caldara.tapwrench.models.Model;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base configuration for every module kind; typed subclasses are produced through
 * ModuleTypes.createConfig from the same map.
 */
public class ModuleConfig extends Model {
  public String title;
  public String tabTitle;
  public String description;
  public String kind;
  /**
   * The raw module entry as given to the map constructor, or converted from JSON; getOption,
   * getConfigForType, getFragment and the content-source getters all read it. It is not written to
   * a Parcel.
   */
  public Map<String, Object> config;
  public Integer pagePartID;
  public Integer adManagerID;
  public Boolean isInitial;
  public Boolean showMenu;
  /**
   * Set to 0 by the map constructor when ListDetailType is absent; getListDetailType reports 1
   * only when this is null.
   */
  public Integer listDetailType;
  public Boolean showDetailText;
  public String url;
  public String photoboothScale;
  public Boolean removeCellText;
  public Boolean removeCellDescriptionText;
  public Boolean scaleCollectionToFit;
  public Boolean whiteCollectionBackground;
  public Boolean useMasterCSS;
  /**
   * Stored as given; getBanner normalises it on each read.
   */
  private String banner;
  /**
   * Holds the icon name without its extension, or null when no icon was set; getIcon normalises it
   * on each read.
   */
  private String icon;
  /**
   * Same key that the map constructor reads for id and pagePartID.
   */
  public static String ID_PARAM    = "ID";

  /**
   * Parcelable hook that rebuilds instances through the Parcel constructor, so its read order must
   * match writeToParcel.
   */
  public static Parcelable.Creator<ModuleConfig> CREATOR = new Parcelable.Creator<ModuleConfig>() {
    @Override
    public ModuleConfig createFromParcel(Parcel in) {
      return new ModuleConfig(in);
    }

    @Override
    public ModuleConfig[] newArray(int size) {
      return new ModuleConfig[size];
    }
  };

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Write order is pagePartID, title, tabTitle, description, kind, showMenu, url, banner, icon,
    // adManagerID; the Parcel constructor reads in exactly this order, so adding or moving a field
    // means changing both.
    dest.writeInt(this.pagePartID);
    dest.writeString(this.title);
    dest.writeString(this.tabTitle);
    dest.writeString(this.description);
    dest.writeString(this.kind);
    // Booleans go out as a single byte, 1 or 0, and are read back by comparing with 1.
    dest.writeByte((byte) (this.showMenu ? 1 : 0));
    // The resolved URL from getUrl is written, so a relative url comes back already prefixed with
    // the site URL.
    dest.writeString(this.getUrl());
    // Banner and icon are written in their normalised form; setIcon on read strips another
    // extension only if a dot is still present.
    dest.writeString(this.getBanner());
    dest.writeString(this.getIcon());
    dest.writeInt(this.adManagerID);
  }

  /**
   * Fills every field from the module map, using a default for each absent key. ID, AdManagerID
   * and ListDetailType must be strings of digits, and the flag keys must hold Boolean objects,
   * because each value is cast and parsed directly.
   */
  public ModuleConfig(Map<String, Object> conf) {
    this.config = conf;
    // The same ID string feeds both id (long) and pagePartID (int, parsed a few lines below); for
    // example "42" gives id 42L and pagePartID 42.
    this.id = conf.get("ID") != null ? Long.parseLong((String) conf.get("ID")) : 0L;
    this.title = conf.get("Title") != null ? (String) conf.get("Title") : "";
    this.tabTitle = conf.get("TabTitle") != null ? (String) conf.get("TabTitle") : "";
    this.description = conf.get("Description") != null ? (String) conf.get("Description") : "";
    this.isInitial = conf.get("IsInitial") != null ? (Boolean) conf.get("IsInitial") : false;
    this.kind = conf.get("Kind") != null ? (String) conf.get("Kind") : "";
    this.url = conf.get("URL") != null ? (String) conf.get("URL") : "";
    this.setBanner( conf.get("Banner") != null ? (String) conf.get("Banner") : "");
    this.pagePartID = conf.get("ID") != null ? Integer.parseInt((String) conf.get("ID")) : 0;
    this.adManagerID = conf.get("AdManagerID") != null ? Integer.parseInt((String) conf.get("AdManagerID")) : 0;
    // showMenu is never read from the map; it starts false here.
    this.showMenu = false;
    this.listDetailType = conf.get("ListDetailType") != null ? Integer.parseInt((String) conf.get("ListDetailType")) : 0;
    // The only flag whose default is true; the other flags default to false when their key is
    // absent.
    this.showDetailText = conf.get("ShowDetailText") != null ? (Boolean) conf.get("ShowDetailText") : true;
    this.photoboothScale = conf.get("PhotoBoothScale") != null ? (String) conf.get("PhotoBoothScale") : "";
    this.removeCellText = conf.get("RemoveCellText") != null ? (Boolean) conf.get("RemoveCellText") : false;
    this.removeCellDescriptionText = conf.get("RemoveCellDescriptionText") != null ? (Boolean) conf.get("RemoveCellDescriptionText") : false;
    this.scaleCollectionToFit = conf.get("ScaleCollectionToFit") != null ? (Boolean) conf.get("ScaleCollectionToFit") : false;
    this.whiteCollectionBackground = conf.get("WhiteCollectionBackground") != null ? (Boolean) conf.get("WhiteCollectionBackground") : false;
    this.useMasterCSS = conf.get("UseMasterCSS") != null ? (Boolean) conf.get("UseMasterCSS") : false;
    // setIcon ignores an empty string, so with no Icon key the icon field stays null and getIcon
    // returns "".
    this.setIcon("");
    if(conf.get("Icon") != null){
      this.setIcon( (String) conf.get("Icon"));
    }
  }

  /**
   * Restores only what writeToParcel wrote. config, id, isInitial and the display flags keep their
   * defaults, so an unparcelled instance carries the ten written fields and nothing more.
   */
  public ModuleConfig(Parcel in) {
    this.pagePartID = in.readInt();
    this.title = in.readString();
    this.tabTitle = in.readString();
    this.description = in.readString();
    this.kind = in.readString();
    this.showMenu = in.readByte() == 1;
    // Uses the setters so banner and icon pass through the same normalisation as in the map
    // constructor.
    this.setUrl(in.readString());
    this.setBanner(in.readString());
    this.setIcon(in.readString());
    this.adManagerID = in.readInt();
  }

  /**
   * Leaves every field null, including config and url.
   */
  public ModuleConfig() {
  }

  /**
   * Builds from JSON: the whole object becomes the config map, and four fields are copied.
   * getString throws when a key is missing, and the exception is swallowed. Fields assigned before
   * the missing key keep their values, while later ones stay null, as do all fields this
   * constructor never sets.
   */
  public ModuleConfig(JSONObject json) {
    try {
      this.config = JSONHelper.toMap(json);

      this.title = json.getString("Title");
      // The JSON form stores its subtitle in description, where the map form uses a Description
      // key.
      this.description = json.getString("Subtitle");
      this.kind = json.getString("Kind");
      this.url = json.getString("URL");
    } catch (JSONException e) {
    }
  }

  /**
   * Kind must be CUSTOM or exactly the name of a ModuleTypes constant; any other string makes
   * valueOf throw IllegalArgumentException, and a missing Kind fails on the equals call.
   */
  public static ModuleConfig loadModule(Map<String, Object> moduleConfig) {
    String moduleType = (String)moduleConfig.get("Kind");
    // For example, Kind "EVENTS" yields an EventsModuleConfig, while Kind "BLOG" falls back to the
    // default createConfig and yields a plain ModuleConfig.
    return moduleType.equals("CUSTOM") ? new ModuleConfig(moduleConfig) : ModuleTypes.valueOf(moduleType).createConfig(moduleConfig);
  }

  /**
   * Expects appConfig's Modules entry to be a list of maps, and returns their configs in the same
   * order.
   */
  public static ArrayList<ModuleConfig> loadModules(Map<String,Object> appConfig) {
    ArrayList<Map<String,Object>> moduleConfigs = (ArrayList<Map<String,Object>>) appConfig.get("Modules");
    ArrayList<ModuleConfig> modules = new ArrayList<ModuleConfig>();
    for(Map<String,Object> config : moduleConfigs) {
      modules.add(loadModule(config));
    }

    return modules;
  }

  /**
   * Rebuilds a typed view from the shared map; fields changed on this instance after construction
   * are not carried over.
   */
  public ExhibitsMapModuleConfig toExhibitsMapModuleConfig() {
    return new ExhibitsMapModuleConfig(config);
  }
  public EventNotesModuleConfig toEventNotesModuleConfig() {
    return new EventNotesModuleConfig(config);
  }

  @Override
  public String toString() {
    // The id printed is pagePartID, and the url is the resolved one from getUrl.
    return (String.format(Locale.US, "ModuleConfig { id: %d, kind: %s, title: %s, url: %s }", pagePartID, kind, title, getUrl()));
  }

  /**
   * Returns the screen class for this kind. QRSCANNER yields null, DASHBOARD and MULTI both yield
   * HomeDashboard, and CUSTOM has no constant, so valueOf throws for it.
   */
  public Class<?> getActivity() {
    return ModuleTypes.valueOf(kind).execute();
  }

  /**
   * Custom modules return themselves. Other kinds get a fresh typed config built from config on
   * every call, so two calls return different objects.
   */
  public Object getConfigForType(){
    return this.kind.equals("CUSTOM") ? this : ModuleTypes.valueOf(this.kind).createConfig(this.config);
  }

  /**
   * CUSTOM kinds build their fragment by reflection from the class named in the CustomModule
   * option. Every other kind delegates to its ModuleTypes constant, which hands the new fragment a
   * config built from the same map.
   */
  public Fragment getFragment() {
    if(this.kind.equals("CUSTOM")){
      // CustomModule must be a fully qualified class name; Class.forName then loads it.
      String className = (String) this.config.get("CustomModule");
      Class moduleClass = null;

      try {
        moduleClass = Class.forName(className);
      } catch (ClassNotFoundException e) {
        e.printStackTrace();
        return null;
      }
      Constructor ctor = null;
      try {
        // getConstructor finds only a public no-argument constructor, so a custom fragment class
        // without one yields null.
        ctor = moduleClass.getConstructor();
      } catch (NoSuchMethodException e) {
        e.printStackTrace();
        return null;
      }
      Fragment obj = null;
      try {
        // Any failure while creating the instance is printed, and obj stays null, so the method
        // returns null in that case as well.
        obj = (Fragment) ctor.newInstance();
      } catch (IllegalArgumentException e) {
        e.printStackTrace();
      } catch (InstantiationException e) {
        e.printStackTrace();
      } catch (IllegalAccessException e) {
        e.printStackTrace();
      } catch (InvocationTargetException e) {
        e.printStackTrace();
      }
      return obj;
    }

    // Logs the kind before valueOf, so the log shows the value even when the lookup throws.
    Log.d("Module Kind: ",""+kind);
    // Returns null for DASHBOARD, MULTI and QRSCANNER, which keep the default getFragment.
    return ModuleTypes.valueOf(kind).getFragment(this.config);
  }

  /**
   * Returns the raw map value for the key, or null when the key is absent or mapped to null.
   */
  public Object getOption(String optionName){
    return (this.config.get(optionName) != null ? this.config.get(optionName) : null);
  }

  /**
   * The default is used for both absent and null-valued keys; for example getOption("Color",
   * "red") gives "red" when Color is missing.
   */
  public Object getOption(String optionName, Object defaultValue){
    Object option = getOption(optionName);
    return (option != null ? option : defaultValue);
  }

  public void setUrl(String url){
    this.url = url;
  }

  /**
   * Any url containing "://" is returned unchanged. Otherwise the site URL from AppConfig is
   * prefixed with no separator added, so a url "/news" becomes the site URL followed by "/news";
   * the leading slash has to come from the stored value.
   */
  public String getUrl(){
    String siteConfigURL = "";
    if(this.url.indexOf("://") == -1){
      siteConfigURL = AppConfig.getSiteURL();
    } else {
      return this.url;
    }
    return String.format("%s%s", siteConfigURL, this.url);
  }

  /**
   * Empty input is ignored and leaves the previous icon in place. Otherwise the text after the
   * last dot is dropped when that dot is not the first character: "home-icon.png" is stored as
   * "home-icon", while ".png" is kept whole.
   */
  public void setIcon(String icon){
    if(!icon.equals("")){
      this.icon = (icon.lastIndexOf(".") > 0) ? icon.substring(0,icon.lastIndexOf(".")) : icon;
    }
  }

  /**
   * Replaces every hyphen with an underscore, so the stored "home-icon" is returned as
   * "home_icon"; null or empty gives "".
   */
  public String getIcon(){
    String iconStr = "";
    if(this.icon != null && !this.icon.equals("")){
      iconStr = this.icon.replaceAll("-","_");
    }
    return iconStr;
  }

  /**
   * A module can point at another site through SiteKey, SiteID and SiteURL; each getter falls back
   * to the app-wide value from AppConfig when its key is absent.
   */
  public String getApiKeyForContent(){
    return this.config.get("SiteKey") != null ? (String) this.config.get("SiteKey") : AppConfig.getAPIKey();
  }

  /**
   * SiteID must be a string of digits, since it is cast to String and parsed as a long.
   */
  public Long getSiteIDForContent(){
    return this.config.get("SiteID") != null ? Long.valueOf(Long.parseLong((String) this.config.get("SiteID"))) : AppConfig.getSiteID();
  }

  public String getUrlForContent(){
    return this.config.get("SiteURL") != null ? (String) this.config.get("SiteURL") : AppConfig.getSiteURL();
  }

  public void setBanner(String banner){
    this.banner = banner;
  }

  /**
   * Hyphens become underscores, then every dot followed by exactly three word characters is
   * removed wherever it occurs; "top-banner.jpg" gives "top_banner". Null or empty gives "".
   */
  public String getBanner(){
    String bannerStr = "";
    if(this.banner != null && !this.banner.equals("")){
      bannerStr = this.banner.replaceAll("-","_").replaceAll("\\.\\w{3}","");
    }
    return bannerStr;
  }

  /**
   * Returns 1 when the field is null, which happens only with the no-arg, JSON or Parcel
   * constructors or after setListDetailType(null).
   */
  public Integer getListDetailType(){
    return (this.listDetailType == null ? 1 : this.listDetailType);
  }

  public void setListDetailType(Integer type){
    this.listDetailType = type;
  }

  /**
   * One constant per module Kind string, as used by valueOf. execute gives the screen class,
   * createConfig gives the config type, and getFragment builds the matching fragment. Constants
   * that skip createConfig use a plain ModuleConfig, and those that skip getFragment return null.
   */
  public static enum ModuleTypes {
    ABOUT() {
      @Override
      public Class<?> execute() {
        return AboutActivity.class;
      }

      @Override
      public ModuleConfig createConfig(Map<String, Object> config) {
        return new AboutModuleConfig(config);
      }

      @Override
      public Fragment getFragment(Map<String, Object> config) {
        AboutFragment fragment = new AboutFragment();
        // The cast holds because ABOUT's own createConfig returns an AboutModuleConfig.
        fragment.config = (AboutModuleConfig) this.createConfig(config);
        return fragment;
      }
    },
    /**
     * BLOG keeps the default createConfig, so its fragment receives a plain ModuleConfig.
     */
    BLOG() {
      @Override
      public Class<?> execute() {
        return BlogItemsActivity.class;
      }

      @Override
      public Fragment getFragment(Map<String, Object> config) {
        BlogItemsFragment fragment = new BlogItemsFragment();
        fragment.config = this.createConfig(config);
        return fragment;
      }
    },
    BANNERROTATORS() {
      @Override
      public Class<?> execute() {
        return BannerRotatorsActivity.class;
      }

      @Override
      public Fragment getFragment(Map<String, Object> config) {
        BannerRotatorsFragment fragment = new BannerRotatorsFragment();
        fragment.config = this.createConfig(config);
        return fragment;
      }
    },
    CENTAMAN() {
      @Override
      public Class<?> execute() {
        return CentamanActivity.class;
      }

      @Override
      public ModuleConfig createConfig(Map<String, Object> config) {
        return new CentamanConfig(config);
      }

      @Override
      public Fragment getFragment(Map<String, Object> config) {
        CentamanSignUpFragment fragment = new CentamanSignUpFragment();
        // The fragment's config field is a CentamanConfig, which this constant's createConfig
        // supplies.
        fragment.config = (CentamanConfig) this.createConfig(config);
        return fragment;
      }
    },
    CUSTOMCONTENT() {
      @Override
      public Class<?> execute() {
        return CustomContentActivity.class;
      }

      @Override
      public Fragment getFragment(Map<String, Object> config) {
        CustomContentFragment fragment = new CustomContentFragment();
        fragment.config = this.createConfig(config);
        return fragment;
      }
    },
    /**
     * DASHBOARD and MULTI share the HomeDashboard activity and keep the default null fragment.
     */
    DASHBOARD() {
      @Override
      public Class<?> execute() {
        return HomeDashboard.class;
      }
    },
    DIRECTORY() {
      @Override
      public Class<?> execute() {
        return StoreDirectoryHomeActivity.class;
      }

      @Override
      public Fragment getFragment(Map<String, Object> config) {
        StoreDirectoryHomeFragment fragment = new StoreDirectoryHomeFragment();
        fragment.config = this.createConfig(config);
        return fragment;
      }
    },
    DIRECTORYINDEX() {
      @Override
      public Class<?> execute() {
        return StoreDirectoryIndexActivity.class;
      }

      @Override
      public Fragment getFragment(Map<String, Object> config) {
        StoreDirectoryIndexFragment fragment = new StoreDirectoryIndexFragment();
        fragment.config = this.createConfig(config);
        return fragment;
      }
    },
    DIRECTORYMAP() {
      @Override
      public Class<?> execute() {
        return StoreDirectoryMapActivity.class;
      }

      // getConfigForType for this kind returns a LocationsMapModuleConfig, while getFragment below
      // builds a StoresMapModuleConfig directly, so the two paths produce different config types.
      @Override
      public ModuleConfig createConfig(Map<String, Object> config) {
        return new LocationsMapModuleConfig(config);
      }

      @Override
      public Fragment getFragment(Map<String, Object> config) {
        StoreDirectoryMapFragment fragment = new StoreDirectoryMapFragment();
        fragment.config = new StoresMapModuleConfig(config);
        return fragment;
      }
    },
    EXHIBITS() {
      @Override
      public Class<?> execute() {
        return ExhibitsActivity.class;
      }

      @Override
      public Fragment getFragment(Map<String, Object> config) {
        ExhibitsFragment fragment = new ExhibitsFragment();
        fragment.config = this.createConfig(config);
        return fragment;
      }
    },
    EXHIBITSMAP() {
      @Override
      public Class<?> execute() {
        return ExhibitsMapActivity.class;
      }

      @Override
      public ModuleConfig createConfig(Map<String, Object> config) {
        return new ExhibitsMapModuleConfig(config);
      }

      @Override
      public Fragment getFragment(Map<String, Object> config) {
        ExhibitsMapFragment fragment = new ExhibitsMapFragment();
        // Builds the config directly rather than through createConfig; both produce an
        // ExhibitsMapModuleConfig.
        fragment.config = new ExhibitsMapModuleConfig(config);
        return fragment;
      }
    },
    EVENTS() {
      @Override
      public Class<?> execute() {
        return EventsActivity.class;
      }

      @Override
      public ModuleConfig createConfig(Map<String, Object> config) {
        return new EventsModuleConfig(config);
      }

      @Override
      public Fragment getFragment(Map<String, Object> config) {
        EventsFragment fragment = new EventsFragment();
        fragment.config = (EventsModuleConfig) this.createConfig(config);
        return fragment;
      }
    },
    EVENTSERIES() {
      @Override
      public Class<?> execute() {
        return EventSeriesActivity.class;
      }

      @Override
      public Fragment getFragment(Map<String, Object> config) {
        EventSeriesFragment fragment = new EventSeriesFragment();
        fragment.config = this.createConfig(config);
        return fragment;
      }
    },
    LANDING() {
      @Override
      public Class<?> execute() {
        return LandingActivity.class;
      }

      @Override
      public ModuleConfig createConfig(Map<String, Object> config) {
        return new LandingModuleConfig(config);
      }

      @Override
      public Fragment getFragment(Map<String, Object> config) {
        LandingFragment fragment = new LandingFragment();
        fragment.config = (LandingModuleConfig) this.createConfig(config);
        return fragment;
      }
    },
    /**
     * LINK and PAGE both open WebActivity and WebFragment with a plain ModuleConfig.
     */
    LINK() {
      @Override
      public Class<?> execute() {
        return WebActivity.class;
      }

      @Override
      public Fragment getFragment(Map<String, Object> config) {
        WebFragment fragment = new WebFragment();
        fragment.config = this.createConfig(config);
        return fragment;
      }
    },
    LOCATIONS() {
      @Override
      public Class<?> execute() {
        return MapViewActivity.class;
      }

      @Override
      public ModuleConfig createConfig(Map<String, Object> config) {
        return new LocationsMapModuleConfig(config);
      }

      @Override
      public Fragment getFragment(Map<String, Object> config) {
        MapViewFragment fragment = new MapViewFragment();
        fragment.config = (LocationsMapModuleConfig) this.createConfig(config);
        return fragment;
      }
    },
    LOCATIONSLIST() {
      @Override
      public Class<?> execute() {
        return LocationsListActivity.class;
      }

      @Override
      public ModuleConfig createConfig(Map<String, Object> config) {
        // LOCATIONS, LOCATIONSLIST and DIRECTORYMAP all use LocationsMapModuleConfig from
        // createConfig, but each opens a different activity.
        return new LocationsMapModuleConfig(config);
      }

      @Override
      public Fragment getFragment(Map<String, Object> config) {
        LocationsListFragment fragment = new LocationsListFragment();
        fragment.config = this.createConfig(config);
        return fragment;
      }
    },
    MEDIAARCHIVE() {
      @Override
      public Class<?> execute() {
        return MediaArchiveActivity.class;
      }

      @Override
      public ModuleConfig createConfig(Map<String, Object> config) {
        return new MediaArchiveModuleConfig(config);
      }

      @Override
      public Fragment getFragment(Map<String, Object> config) {
        MediaArchiveFragment fragment = new MediaArchiveFragment();
        fragment.config = (MediaArchiveModuleConfig) this.createConfig(config);
        return fragment;
      }
    },
    /**
     * Shares MediaArchiveModuleConfig with MEDIAARCHIVE and differs only in its activity and
     * fragment classes.
     */
    MEDIAARCHIVECHANNEL() {
      @Override
      public Class<?> execute() {
        return MediaChannelActivity.class;
      }

      @Override
      public ModuleConfig createConfig(Map<String, Object> config) {
        return new MediaArchiveModuleConfig(config);
      }

      @Override
      public Fragment getFragment(Map<String, Object> config) {
        MediaChannelFragment fragment = new MediaChannelFragment();
        fragment.config = (MediaArchiveModuleConfig) this.createConfig(config);
        return fragment;
      }
    },
    MULTI() {
      @Override
      public Class<?> execute() {
        return HomeDashboard.class;
      }
    },
    NEWS() {
      @Override
      public Class<?> execute() {
        return NewsActivity.class;
      }

      @Override
      public Fragment getFragment(Map<String, Object> config) {
        NewsFragment fragment = new NewsFragment();
        fragment.config = this.createConfig(config);
        return fragment;
      }
    },
    NEWSFROMRSS() {
      @Override
      public Class<?> execute() {
        return NewsFromRSSActivity.class;
      }

      @Override
      public Fragment getFragment(Map<String, Object> config) {
        NewsFromRSSFragment fragment = new NewsFromRSSFragment();
        fragment.config = this.createConfig(config);
        return fragment;
      }
    },
    NOTES() {
      @Override
      public Class<?> execute() {
        return EventNotesActivity.class;
      }

      @Override
      public ModuleConfig createConfig(Map<String, Object> config) {
        return new EventNotesModuleConfig(config);
      }

      @Override
      public Fragment getFragment(Map<String, Object> config) {
        EventNotesFragment fragment = new EventNotesFragment();
        fragment.config = (EventNotesModuleConfig) this.createConfig(config);
        return fragment;
      }
    },
    /**
     * Has no activity class, so getActivity returns null for this kind, and callers receive null
     * instead of a screen to open.
     */
    QRSCANNER() {
      @Override
      public Class<?> execute() {
        return null;
      }
    },
    PAGE() {
      @Override
      public Class<?> execute() {
        return WebActivity.class;
      }

      @Override
      public Fragment getFragment(Map<String, Object> config) {
        WebFragment fragment = new WebFragment();
        fragment.config = this.createConfig(config);
        return fragment;
      }
    },
    PAGESLIST() {
      @Override
      public Class<?> execute() {
        return PagesListActivity.class;
      }

      @Override
      public ModuleConfig createConfig(Map<String, Object> config) {
        return new PagesListModuleConfig(config);
      }

      @Override
      public Fragment getFragment(Map<String, Object> config) {
        PagesListFragment fragment = new PagesListFragment();
        fragment.config = (PagesListModuleConfig) this.createConfig(config);
        return fragment;
      }
    },
    PHOTOFRAME() {
      @Override
      public Class<?> execute() {
        return PhotoBoothFrameSelectionActivity.class;
      }

      @Override
      public Fragment getFragment(Map<String, Object> config) {
        PhotoBoothFrameSelectionFragment fragment = new PhotoBoothFrameSelectionFragment();
        fragment.config = this.createConfig(config);
        return fragment;
      }
    },
    PHOTOS() {
      @Override
      public Class<?> execute() {
        return PhotoGalleryActivity.class;
      }

      @Override
      public Fragment getFragment(Map<String, Object> config) {
        PhotoGalleryFragment fragment = new PhotoGalleryFragment();
        fragment.config = this.createConfig(config);
        return fragment;
      }
    },
    PROMOTIONS() {
      @Override
      public Class<?> execute() {
        return StorePromotionsIndexActivity.class;
      }

      @Override
      public Fragment getFragment(Map<String, Object> config) {
        StorePromotionsIndexFragment fragment = new StorePromotionsIndexFragment();
        fragment.config = this.createConfig(config);
        return fragment;
      }
    },
    RATEAPP() {
      @Override
      public Class<?> execute() {
        return RateAppActivity.class;
      }

      @Override
      public Fragment getFragment(Map<String, Object> config) {
        RateAppFragment fragment = new RateAppFragment();
        fragment.config = this.createConfig(config);
        return fragment;
      }
    },
    RSSPODCAST() {
      @Override
      public Class<?> execute() {
        return RSSPodcastActivity.class;
      }

      @Override
      public Fragment getFragment(Map<String, Object> config) {
        RSSPodcastFragment fragment = new RSSPodcastFragment();
        fragment.config = this.createConfig(config);
        return fragment;
      }
    },
    /**
     * Opens TwitterActivity as a screen, but its fragment is the one PAGE builds, so the embedded
     * form is a WebFragment.
     */
    TWITTER() {
      @Override
      public Class<?> execute() {
        return TwitterActivity.class;
      }

      @Override
      public Fragment getFragment(Map<String, Object> config) {
        return PAGE.getFragment(config);
      }
    };

    /**
     * Each constant must name its screen class here; this is the method getActivity calls.
     */
    public abstract Class<?> execute();

    /**
     * Default config for constants that need no subclass; constants that override it return a
     * subclass, and the casts in their getFragment bodies rely on that type.
     */
    public ModuleConfig createConfig(Map<String, Object> config) {
      return new ModuleConfig(config);
    }

    /**
     * Default for kinds with no embedded screen; ModuleConfig.getFragment passes this null on to
     * its caller.
     */
    public Fragment getFragment(Map<String, Object> config) {
      return null;
    }
  }
}
