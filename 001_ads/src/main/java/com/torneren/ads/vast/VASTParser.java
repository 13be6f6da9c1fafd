/*
 * Turns a VAST XML string into a VAST object tree with an XmlPullParser, and returns null when the
 * document cannot be read. parse puts the parser on the root element, and readVAST walks the
 * root's children. Each known element goes to a read method that descends into it in turn: Ad to
 * InLine or Wrapper, then Creatives, Linear, MediaFiles, TrackingEvents, VideoClicks, Pricing and
 * Extensions. Each read method starts on its element's START_TAG and returns with the parser on
 * the matching END_TAG, so the caller's next() moves on to the following sibling; skip consumes
 * unknown elements to keep that order. The one parser is the only shared state, so the calls must
 * run strictly in document order.
 */
package com.torneren.ads.vast;

import android.util.Xml;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class VASTParser {

    /**
     * A null namespace makes require compare only the event type and the name, whatever namespace
     * the element has.
     */
    private static final String NS = null;
    /**
     * Names are matched case-sensitively with equals against the raw name, because namespace
     * processing is off; a prefixed name such as a:Ad would not match Ad.
     */
    private static final String TAG_VAST = "VAST", TAG_AD = "Ad", TAG_IN_LINE = "InLine",
            TAG_AD_SYSTEM = "AdSystem", TAG_AD_TITLE = "AdTitle", TAG_VAST_AD_TAG_URI = "VASTAdTagURI",
            TAG_SURVEY = "Survey", TAG_EXTENSION = "Extension", TAG_EXTENSIONS = "Extensions",
            TAG_ERROR = "Error", TAG_CREATIVES = "Creatives", TAG_CREATIVE = "Creative",
            TAG_IMPRESSION = "Impression", TAG_ADVERTISER = "Advertiser",
            TAG_DESCRIPTION = "Description", TAG_PRICING = "Pricing",
            // --- WRAPPER ---
            TAG_WRAPPER = "Wrapper",
            // --- LINEAR ---
            TAG_LINEAR = "Linear", TAG_CLICK_THROUGH = "ClickThrough", TAG_CLICK_TRACKING = "ClickTracking",
            TAG_VIDEO_CLICKS = "VideoClicks", TAG_MEDIA_FILES = "MediaFiles", TAG_MEDIA_FILE = "MediaFile",
            TAG_DURATION = "Duration", TAG_TRACKING = "Tracking", TAG_TRACKING_EVENTS = "TrackingEvents";
    /**
     * Attributes are looked up with a null namespace, and only while the parser sits on the
     * START_TAG that owns them.
     */
    private static final String ATTR_VERSION = "version", ATTR_ID = "id", ATTR_SEQUENCE = "sequence",
            ATTR_AD_ID = "adId", ATTR_API_FRAMEWORK = "apiFramework", ATTR_MODEL = "model",
            ATTR_CURRENCY = "currency", ATTR_EVENT = "event", ATTR_DELIVERY = "delivery",
            ATTR_TYPE = "type", ATTR_WIDTH = "width", ATTR_HEIGHT = "height",
            ATTR_BITRATE = "bitrate", ATTR_CODEC = "codec";

    /**
     * Any exception or error raised while parsing is caught here and becomes a null result, so
     * callers never receive a partly built tree. This includes a failed require, a bad number and
     * the IllegalStateException from skip.
     */
    @Nullable
    VAST parse(@NonNull final String content) {
        try {
            final XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(new StringReader(content));
            // nextTag skips whitespace before the root element and stops on its START_TAG;
            // readVAST then requires that tag to be VAST.
            parser.nextTag();
            return readVAST(parser);
        } catch (Throwable ignore) {
            return null;
        }
    }

    /**
     * Ads that readAd returns as null are dropped, and the list keeps document order. Without a
     * version attribute on the root, the whole result is null even if ads were read.
     */
    @Nullable
    private VAST readVAST(@NonNull final XmlPullParser parser) throws XmlPullParserException, IOException {
        String version = null, error = null;
        final List<Ad> ads = new ArrayList<>();
        parser.require(XmlPullParser.START_TAG, NS, TAG_VAST);
        version = parser.getAttributeValue(null, ATTR_VERSION);
        // The loop ends on the END_TAG of VAST itself, because every child handler consumes its
        // own END_TAG.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) continue;
            final String name = parser.getName();
            if (name.equals(TAG_AD)) {
                final Ad ad = readAd(parser);
                if (null != ad) ads.add(ad);
            } else if (name.equals(TAG_ERROR)) {
                // A repeated Error element overwrites the earlier one, so only the last text is
                // kept.
                error = readTag(parser, TAG_ERROR);
            } else {
                skip(parser);
            }
        }
        return null != version ? new VAST(version, ads, error) : null;
    }

    /**
     * The id attribute is optional and reads as "" when missing. A missing or non-numeric sequence
     * becomes 0, because parseInt throws on null and on bad text.
     */
    @Nullable
    private Ad readAd(@NonNull final XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, NS, TAG_AD);
        final String id = parser.getAttributeValue(null, ATTR_ID);
        int sequence = 0;
        try {
            sequence = Integer.parseInt(parser.getAttributeValue(null, ATTR_SEQUENCE));
        } catch (Throwable ignore) {
        }
        final Ad.Builder adBuilder = new Ad.Builder(null != id ? id : "", sequence);
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) continue;
            final String name = parser.getName();
            // If an Ad holds both InLine and Wrapper, both are handed to the builder in document
            // order. An InLine or Wrapper whose required parts are missing is left out.
            if (name.equals(TAG_IN_LINE)) {
                final InLine inLine = readInLine(parser);
                if (null != inLine) adBuilder.inLine(inLine);
            } else if (name.equals(TAG_WRAPPER)) {
                final Wrapper wrapper = readWrapper(parser);
                if (null != wrapper) adBuilder.wrapper(wrapper);
            } else {
                skip(parser);
            }
        }
        return adBuilder.build();
    }

    /**
     * Returns null unless AdSystem, AdTitle and Creatives were all seen; a Creatives element with
     * no Creative children still counts and gives an empty list. Impressions is always a list,
     * empty when none are present, while surveys and errors stay null until their first element. A
     * repeated single-value element keeps the last value.
     */
    @Nullable
    private InLine readInLine(@NonNull final XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, NS, TAG_IN_LINE);
        String adSystem = null, adTitle = null, description = null, advertiser = null;
        List<Creative> creatives = null;
        final List<String> impressions = new ArrayList<>();
        List<String> surveys = null, errors = null;
        Pricing pricing = null;
        Map<String, String> extensions = null;
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) continue;
            final String name = parser.getName();
            if (name.equals(TAG_AD_SYSTEM)) {
                adSystem = readTag(parser, TAG_AD_SYSTEM);
            } else if (name.equals(TAG_AD_TITLE)) {
                adTitle = readTag(parser, TAG_AD_TITLE);
            } else if (name.equals(TAG_IMPRESSION)) {
                impressions.add(readTag(parser, TAG_IMPRESSION));
            } else if (name.equals(TAG_CREATIVES)) {
                creatives = readCreatives(parser);
            } else if (name.equals(TAG_DESCRIPTION)) {
                description = readTag(parser, TAG_DESCRIPTION);
            } else if (name.equals(TAG_ADVERTISER)) {
                advertiser = readTag(parser, TAG_ADVERTISER);
            } else if (name.equals(TAG_SURVEY)) {
                if (null == surveys) surveys = new ArrayList<>();
                surveys.add(readTag(parser, TAG_SURVEY));
            } else if (name.equals(TAG_ERROR)) {
                if (null == errors) errors = new ArrayList<>();
                errors.add(readTag(parser, TAG_ERROR));
            } else if (name.equals(TAG_PRICING)) {
                // readPricing consumes the whole Pricing element, so the element's text content is
                // not kept.
                pricing = readPricing(parser);
            } else if (name.equals(TAG_EXTENSIONS)) {
                extensions = readExtensions(parser);
            } else {
                skip(parser);
            }
        }
        return null != adSystem && null != adTitle && null != creatives ?
                new InLine.Builder(adSystem, adTitle, impressions, creatives)
                        .description(description)
                        .advertiser(advertiser)
                        .surveys(surveys)
                        .errors(errors)
                        .pricing(pricing)
                        .extensions(extensions)
                        .build() : null;
    }

    /**
     * Reads the model and currency attributes, then consumes the element up to its END_TAG.
     */
    @Nullable
    private Pricing readPricing(@NonNull final XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, NS, TAG_PRICING);
        final String model = parser.getAttributeValue(null, ATTR_MODEL);
        final String currency = parser.getAttributeValue(null, ATTR_CURRENCY);
        // skip runs only after both attributes are read, because attributes are available only
        // while the parser is on the START_TAG.
        skip(parser);
        return null != model && null != currency ? new Pricing(model, currency) : null;
    }

    @NonNull
    private List<Creative> readCreatives(@NonNull final XmlPullParser parser) throws XmlPullParserException, IOException {
        // Every Creative is added, since readCreative never returns null. Other children are
        // skipped, and the list is empty when there are none.
        final List<Creative> creatives = new ArrayList<>();
        parser.require(XmlPullParser.START_TAG, NS, TAG_CREATIVES);
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) continue;
            final String name = parser.getName();
            if (name.equals(TAG_CREATIVE)) {
                creatives.add(readCreative(parser));
            } else {
                skip(parser);
            }
        }
        return creatives;
    }

    /**
     * Attributes are read before the loop, because the first next() leaves the START_TAG. A
     * missing or non-numeric sequence gives 0, as in readAd, and a missing id, adId or
     * apiFramework passes through as null. Only a Linear child is read, and a second Linear
     * replaces the first.
     */
    @NonNull
    private Creative readCreative(@NonNull final XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, NS, TAG_CREATIVE);
        final Creative.Builder creativeBuilder = new Creative.Builder();
        int sequence = 0;
        try {
            sequence = Integer.parseInt(parser.getAttributeValue(null, ATTR_SEQUENCE));
        } catch (Throwable ignore) {
        }
        creativeBuilder.id(parser.getAttributeValue(null, ATTR_ID))
                .sequence(sequence)
                .adId(parser.getAttributeValue(null, ATTR_AD_ID))
                .apiFramework(parser.getAttributeValue(null, ATTR_API_FRAMEWORK));
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) continue;
            final String name = parser.getName();
            if (name.equals(TAG_LINEAR)) {
                creativeBuilder.linear(readCreativeLinear(parser));
            } else {
                skip(parser);
            }
        }
        return creativeBuilder.build();
    }

    /**
     * All four parts are optional and go to the builder as null when their element is absent.
     * Duration is kept as its trimmed text, for example "00:00:30", and is not converted.
     */
    @NonNull
    private Linear readCreativeLinear(@NonNull final XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, NS, TAG_LINEAR);
        String duration = null;
        List<MediaFile> mediaFiles = null;
        VideoClicks videoClicks = null;
        List<Tracking> trackingEvents = null;
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) continue;
            final String name = parser.getName();
            if (name.equals(TAG_DURATION)) {
                duration = readTag(parser, TAG_DURATION);
            } else if (name.equals(TAG_VIDEO_CLICKS)) {
                videoClicks = readVideoClicks(parser);
            } else if (name.equals(TAG_MEDIA_FILES)) {
                mediaFiles = readMediaFiles(parser);
            } else if (name.equals(TAG_TRACKING_EVENTS)) {
                trackingEvents = readTrackingEvents(parser);
            } else {
                skip(parser);
            }
        }
        return new Linear.Builder()
                .duration(duration)
                .mediaFiles(mediaFiles)
                .videoClicks(videoClicks)
                .trackingEvents(trackingEvents)
                .build();
    }

    /**
     * Returns null without a ClickThrough, so the Linear gets no VideoClicks. ClickTracking URLs
     * are collected; other children are skipped.
     */
    @Nullable
    private VideoClicks readVideoClicks(@NonNull final XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, NS, TAG_VIDEO_CLICKS);
        String clickThrough = null;
        List<String> clickTracking = null;
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) continue;
            final String name = parser.getName();
            if (name.equals(TAG_CLICK_THROUGH)) {
                clickThrough = readTag(parser, TAG_CLICK_THROUGH);
            } else if (name.equals(TAG_CLICK_TRACKING)) {
                if (null == clickTracking) clickTracking = new ArrayList<>();
                clickTracking.add(readTag(parser, TAG_CLICK_TRACKING));
            } else {
                skip(parser);
            }
        }
        // The clickTracking list stays null when no ClickTracking element appeared.
        return null != clickThrough ? new VideoClicks.Builder(clickThrough).clickTracking(clickTracking).build() : null;
    }

    /**
     * Returns a list that is empty when no usable MediaFile is present.
     */
    @NonNull
    private List<MediaFile> readMediaFiles(@NonNull final XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, NS, TAG_MEDIA_FILES);
        List<MediaFile> mediaFiles = new ArrayList<>();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) continue;
            final String name = parser.getName();
            if (name.equals(TAG_MEDIA_FILE)) {
                // Every attribute is read before readTag, which moves the parser off the
                // START_TAG. Width and height fall back to 0, and bitrate to 0.0, when they are
                // missing or cannot be parsed: width="640" gives 640, width="auto" gives 0.
                final String delivery = parser.getAttributeValue(null, ATTR_DELIVERY),
                        type = parser.getAttributeValue(null, ATTR_TYPE);
                int width = 0;
                try {
                    width = Integer.parseInt(parser.getAttributeValue(null, ATTR_WIDTH));
                } catch (Throwable ignore) {
                }
                int height = 0;
                try {
                    height = Integer.parseInt(parser.getAttributeValue(null, ATTR_HEIGHT));
                } catch (Throwable ignore) {
                }
                double bitrate = 0;
                try {
                    bitrate = Double.parseDouble(parser.getAttributeValue(null, ATTR_BITRATE));
                } catch (Throwable ignore) {
                }
                final String codec = parser.getAttributeValue(null, ATTR_CODEC),
                        url = readTag(parser, TAG_MEDIA_FILE);
                // A MediaFile without delivery or type is still consumed but left out of the list.
                // The URL is the trimmed text, so surrounding whitespace or CDATA markers do not
                // reach the builder.
                if (null != delivery && null != type) {
                    final MediaFile mediaFile = new MediaFile.Builder(url, MediaFile.Delivery.from(delivery), type, width, height)
                            .bitrate(bitrate)
                            .codec(codec)
                            .build();
                    mediaFiles.add(mediaFile);
                }
            } else {
                skip(parser);
            }
        }
        return mediaFiles;
    }

    /**
     * Each Tracking needs an event attribute, and one without it is consumed and dropped. The
     * attribute is read before readTag for the same reason as in readMediaFiles.
     */
    @NonNull
    private List<Tracking> readTrackingEvents(final XmlPullParser parser) throws XmlPullParserException, IOException {
        final List<Tracking> trackingEvents = new ArrayList<>();
        parser.require(XmlPullParser.START_TAG, NS, TAG_TRACKING_EVENTS);
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) continue;
            final String name = parser.getName();
            if (name.equals(TAG_TRACKING)) {

                final String event = parser.getAttributeValue(null, ATTR_EVENT),
                        url = readTag(parser, TAG_TRACKING);
                if (null != event) {
                    trackingEvents.add(new Tracking(event, url));
                }
            } else {
                skip(parser);
            }
        }
        return trackingEvents;
    }

    /**
     * The key is the type attribute, which may be null. A repeated type keeps only the last value,
     * the text of the Extension and of any elements nested in it.
     */
    @NonNull
    private Map<String, String> readExtensions(@NonNull final XmlPullParser parser) throws XmlPullParserException, IOException {
        final Map<String, String> extensions = new HashMap<>();
        parser.require(XmlPullParser.START_TAG, NS, TAG_EXTENSIONS);
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) continue;
            final String name = parser.getName();
            if (name.equals(TAG_EXTENSION)) {
                // type must be read before readInnerText leaves the START_TAG. Nested text is
                // joined with no separator, so <Extension><a>x</a><b>y</b></Extension> gives "xy".
                final String type = parser.getAttributeValue(null, ATTR_TYPE),
                        value = readInnerText(parser);
                extensions.put(type, value);
            } else {
                skip(parser);
            }
        }
        return extensions;
    }

    /**
     * Returns null unless AdSystem and VASTAdTagURI are present. Unlike readInLine, Creatives is
     * optional and stays null when absent. Impressions is always a list, errors is null until the
     * first Error, and a repeated single-value element keeps the last value.
     */
    @Nullable
    private Wrapper readWrapper(@NonNull final XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, NS, TAG_WRAPPER);
        String adSystem = null, vastAdTagUri = null;
        final List<String> impressions = new ArrayList<>();
        List<Creative> creatives = null;
        List<String> errors = null;
        Map<String, String> extensions = null;
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) continue;
            final String name = parser.getName();
            if (name.equals(TAG_AD_SYSTEM)) {
                adSystem = readTag(parser, TAG_AD_SYSTEM);
            } else if (name.equals(TAG_IMPRESSION)) {
                impressions.add(readTag(parser, TAG_IMPRESSION));
            } else if (name.equals(TAG_VAST_AD_TAG_URI)) {
                vastAdTagUri = readTag(parser, TAG_VAST_AD_TAG_URI);
            } else if (name.equals(TAG_CREATIVES)) {
                creatives = readCreatives(parser);
            } else if (name.equals(TAG_ERROR)) {
                if (null == errors) errors = new ArrayList<>();
                errors.add(readTag(parser, TAG_ERROR));
            } else if (name.equals(TAG_EXTENSIONS)) {
                extensions = readExtensions(parser);
            } else {
                skip(parser);
            }
        }
        return null != adSystem && null != vastAdTagUri ? new Wrapper.Builder(adSystem, impressions, vastAdTagUri)
                .creatives(creatives).errors(errors).extensions(extensions).build() : null;
    }

    /**
     * Reads a text-only element and leaves the parser on its END_TAG, and an empty element such as
     * <AdTitle/> gives "". If the element holds a child element, the END_TAG require throws, and
     * parse turns that into a null result.
     */
    @NonNull
    private String readTag(@NonNull final XmlPullParser parser, @NonNull final String tagName) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, NS, tagName);
        final String text = readText(parser);
        parser.require(XmlPullParser.END_TAG, NS, tagName);
        return text;
    }

    /**
     * next() reports plain text and CDATA as one TEXT event, and nextTag then moves to the closing
     * tag. For an empty element, next() lands straight on the END_TAG and the result stays "".
     * Trimming removes the line breaks and indentation around a URL written on its own line.
     */
    @NonNull
    private String readText(@NonNull final XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        return result.trim();
    }

    /**
     * Consumes the current element and all of its descendants, counting depth until it reaches the
     * matching END_TAG, and returns their text, trimmed.
     */
    @NonNull
    private String readInnerText(@NonNull final XmlPullParser parser) throws XmlPullParserException, IOException {
        final StringBuilder text = new StringBuilder();
        // depth starts at 1 for the START_TAG the parser is on. For <A><B/>t</A>: START B raises
        // it to 2, END B lowers it to 1, TEXT appends t, and END A reaches 0, stopping the loop on
        // A's END_TAG as the calling loops expect.
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.TEXT:
                    text.append(parser.getText());
                    break;
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
        return text.toString().trim();
    }

    /**
     * Consumes the current element and all of its descendants, as readInnerText does. Must be
     * called on a START_TAG.
     */
    private void skip(@NonNull final XmlPullParser parser) throws XmlPullParserException, IOException {
        // The depth count in readInnerText assumes exactly one open element, so any other event is
        // rejected. The exception reaches parse, which returns null.
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        readInnerText(parser);
    }
}
