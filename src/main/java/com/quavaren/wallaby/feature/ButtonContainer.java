/*
 * Represents a container feature whose child features are shown as a list or as tiles. The
 * constructor decides which view is the default and builds ListViewSettings and TileViewSettings
 * from the nested "list_view" and "tile_view" objects. A missing object means that view is
 * unavailable. On selection, prepareFragment asks the support interface for the features whose
 * parent is this id and hands them to ButtonContainerFragment. Inside a scroller, an empty
 * placeholder fragment is returned instead.
 */
package com.quavaren.wallaby.feature;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.google.gson.JsonObject;
import com.quavaren.wallaby.ButtonContainerFragment;
import com.quavaren.wallaby.EmptyFeatureFragment;
import com.jacobsmedia.util.EnumConverter;
import com.jacobsmedia.util.ReverseEnumMap;

import java.util.List;

@SuppressLint("ParcelCreator")
public class ButtonContainer extends Feature {

	private static final String SETTINGS_DEFAULT_VIEW = "default_view";
	private static final String SETTINGS_LIST_VIEW = "list_view";
	private static final String SETTINGS_TILE_VIEW = "tile_view";
	private static final String SETTINGS_ROW_HEIGHT = "row_height";
	private static final String SETTINGS_SOFTEN_OVERLAY = "soften_overlay";

	private static final String SETTINGS_TITLE_PLACE = "title_place";
	private static final String SETTINGS_IMAGE_PLACE = "image_place";
	private static final String SETTINGS_IMAGE_SCALE = "image_scale";
	private static final String SCALE_FILL = "fill";

	private boolean _isListViewDefault;
	private ListViewSettings _listViewSettings;
	private TileViewSettings _tileViewSettings;
	private int _rowHeight;
	private boolean _softenOverlay;

	public ButtonContainer(int id, String name, DisplayType displayType, String image, List<String> deepLinks,
						   String userLevel, int order, DetailDisplayType detailDisplayType,
						   int parent, JsonObject settings) {
		super(id, name, FeatureType.BUTTON_CONTAINER, displayType, image, deepLinks, userLevel,
				order, detailDisplayType, parent, settings);
		// The presence of each object alone decides hasListView and hasTileView.
		JsonObject listViewSettingsJson = getSettingObject(SETTINGS_LIST_VIEW);
		JsonObject tileViewSettingsJson = getSettingObject(SETTINGS_TILE_VIEW);

		String defaultViewString = getSettingString(SETTINGS_DEFAULT_VIEW);
		if (defaultViewString == null) { // No default view set, use list view if present
			_isListViewDefault = (listViewSettingsJson != null);
		}
		else if (SETTINGS_LIST_VIEW.equals(defaultViewString)) {
			// With default_view "list_view", the list is the default only if its settings exist;
			// otherwise tiles are used.
			_isListViewDefault = (listViewSettingsJson != null);
		}
		else {
			// Any other default_view value prefers tiles but falls back to the list when tile
			// settings are absent. For example, "tile_view" with no tile_view object gives true,
			// even if list_view is also missing.
			_isListViewDefault = (tileViewSettingsJson == null);
		}

		if (listViewSettingsJson != null) {
			// A missing title_place or image_place key gives a null position, which turns hasText
			// or hasImage off; isScaleFill is true only for the exact value "fill".
			_listViewSettings = new ListViewSettings(
					listViewSettingsJson.has(SETTINGS_TITLE_PLACE) ? Position.getForValue(getSettingString(SETTINGS_TITLE_PLACE, listViewSettingsJson)) : null,
					listViewSettingsJson.has(SETTINGS_IMAGE_PLACE) ? Position.getForValue(getSettingString(SETTINGS_IMAGE_PLACE, listViewSettingsJson)) : null,
					SCALE_FILL.equals(getSettingString(SETTINGS_IMAGE_SCALE, listViewSettingsJson)));
		}

		if (tileViewSettingsJson != null) {
			// The presence of image_scale decides whether tiles show images at all: with the key,
			// hasImage is true and the scale follows its value; without it, hasImage and
			// isScaleFill are both false.
			if (tileViewSettingsJson.has(SETTINGS_IMAGE_SCALE)) {
				_tileViewSettings = new TileViewSettings(
						tileViewSettingsJson.has(SETTINGS_TITLE_PLACE) ? Position.getForValue(getSettingString(SETTINGS_TITLE_PLACE, tileViewSettingsJson)) : null,
						SCALE_FILL.equals(getSettingString(SETTINGS_IMAGE_SCALE, tileViewSettingsJson)));
			}
			else {
				_tileViewSettings = new TileViewSettings(
						tileViewSettingsJson.has(SETTINGS_TITLE_PLACE) ? Position.getForValue(getSettingString(SETTINGS_TITLE_PLACE, tileViewSettingsJson)) : null);
			}
		}

		// row_height and soften_overlay are top-level settings shared by both views.
		_rowHeight = getSettingInt(SETTINGS_ROW_HEIGHT);

		_softenOverlay = getSettingBoolean(SETTINGS_SOFTEN_OVERLAY);
	}

	@Override
	public void onSelected(Context context, FeatureSupportInterface supportInterface) {
		// With EXTERNAL, nothing is shown and the selection is only logged.
		if (_detailDisplayType != DetailDisplayType.EXTERNAL) {
			Fragment fragment = prepareFragment(supportInterface);
			supportInterface.showFeatureFragment(this, fragment);
		}
		else { // Button Container cannot run with external display
			Log.e(ButtonContainer.class.getSimpleName(), "Button Container Feature cannot be used with external detail display type.");
		}
	}

	/**
	 * Outside a scroller, this builds the same fragment as onSelected, with the child list freshly
	 * fetched.
	 */
	@Override
	public Fragment fragmentForContainer(Context context, FeatureSupportInterface supportInterface, boolean inScroller) {
		// Inside a scroller the container shows an empty fragment instead of its children.
		return inScroller ? EmptyFeatureFragment.newInstance(this) : prepareFragment(supportInterface);
	}

	public boolean isListViewDefault() {
		return _isListViewDefault;
	}

	public ListViewSettings getListViewSettings() {
		return _listViewSettings;
	}

	public TileViewSettings getTileViewSettings() {
		return _tileViewSettings;
	}

	public boolean hasListView() {
		return _listViewSettings != null;
	}

	public boolean hasTileView() {
		return _tileViewSettings != null;
	}

	public int getRowHeight() {
		return _rowHeight;
	}

	/**
	 * Reports the soften_overlay setting.
	 */
	public boolean isOverlayGradient() {
		return _softenOverlay;
	}

	private ButtonContainerFragment prepareFragment(FeatureSupportInterface supportInterface) {
		// Children are looked up by this feature's _id as their parent on every call, so each
		// fragment gets the child set current at creation.
		return ButtonContainerFragment.newInstance(this, supportInterface.getFeaturesWithParent(_id));
	}

	/**
	 * Configured strings are mapped to these constants through the reverse map of their lowercase
	 * values.
	 */
	public enum Position implements EnumConverter<Position, String> {

		LEFT("left"),
		CENTER("center"),
		RIGHT("right");

		private static ReverseEnumMap<Position, String> REVERSEMAP = new ReverseEnumMap<>(Position.class);

		public static Position getForValue(String val) {
			return REVERSEMAP.get(val);
		}

		private final String _value;

		private Position(String value) {
			_value = value;
		}

		public String getValue() {
			return _value;
		}

		@Override
		public String convert() {
			return _value;
		}

		@Override
		public Position convert(String val) {
			return REVERSEMAP.get(val);
		}

	}

	/**
	 * hasText and hasImage are derived from whether the matching position is non-null.
	 */
	public static class ListViewSettings {

		public final Position textPosition;
		public final boolean hasText;
		public final Position imagePosition;
		public final boolean hasImage;
		public final boolean isScaleFill;

		public ListViewSettings(Position textPosition, Position imagePosition, boolean isScaleFill) {
			this.textPosition = textPosition;
			hasText = textPosition != null;
			this.imagePosition = imagePosition;
			hasImage = imagePosition != null;
			this.isScaleFill = isScaleFill;
		}
	}

	/**
	 * The chosen constructor fixes hasImage: the two-argument form enables images, while the
	 * one-argument form disables both images and fill scaling.
	 */
	public static class TileViewSettings {

		public final Position textPosition;
		public final boolean hasText;
		public final boolean hasImage;
		public final boolean isScaleFill;

		public TileViewSettings(Position textPosition, boolean isScaleFill) {
			this.textPosition = textPosition;
			hasText = textPosition != null;
			hasImage = true;
			this.isScaleFill = isScaleFill;
		}

		public TileViewSettings(Position textPosition) {
			this.textPosition = textPosition;
			hasText = textPosition != null;
			hasImage = false;
			isScaleFill = false;
		}
	}

}
