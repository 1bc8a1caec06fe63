/*
 * Translates event media, meaning logo URLs and pre-roll links, between three forms: the server
 * MediaEntity, the cached EventMeta (a BannerModel plus a PreRollsRecord), and the presentation
 * Event.Media. In BannerModel, the cut-clip logo goes into thumbnailUrl, the live logo into title,
 * and the vod logo into both subtitle and iconUrl. fromModel and fromLocal map these fields the
 * same way in both directions, so a round trip keeps every value. Every method returns fully built
 * containers, even for null input, leaving the fields that have no source unset.
 */
package com.syvonex.player.core.presentation.model.mapper;

import com.syvonex.player.core.api.model.events.EventEntity;
import com.syvonex.player.core.model.BannerModel;
import com.syvonex.player.core.model.EventMeta;
import com.syvonex.player.core.model.PreRollsRecord;
import com.syvonex.player.core.presentation.model.Event;

public class MediaMapper {

    /**
     * For a null mediaEntity, the result still holds an empty BannerModel and an empty
     * PreRollsRecord.
     */
    public static EventMeta fromServerApi(EventEntity.AttributesEntity.MediaEntity mediaEntity) {
        EventMeta result = new EventMeta();

        BannerModel bannerModel = new BannerModel();
        PreRollsRecord preRollsRecord = new PreRollsRecord();
        if(mediaEntity != null) {
            EventEntity.AttributesEntity.LogoEntity logos = mediaEntity.getLogos();
            if (logos != null) {
                EventEntity.AttributesEntity.LogoData cutClip = logos.getCutClip();
                if (cutClip != null) {
                    // Each logo is read only when its urls object is present, because processLogo
                    // calls getUrls() without checking it.
                    if(cutClip.getUrls() != null) bannerModel.setThumbnailUrl(processLogo(cutClip));
                }
                EventEntity.AttributesEntity.LogoData vod = logos.getVod();
                if (vod != null) {
                    if(vod.getUrls() != null) {
                        String logoUrl = processLogo(vod);
                        // The vod logo fills two banner fields. They map back to Logos.vod and
                        // Logos.download in fromModel.
                        bannerModel.setSubtitle(logoUrl);
                        bannerModel.setIconUrl(logoUrl);
                    }
                }
                EventEntity.AttributesEntity.LogoData live = logos.getLive();
                if (live != null) {
                    if(live.getUrls() != null) bannerModel.setTitle(processLogo(live));
                }
            }
            // Each pre-roll link is copied only when its sub-entity exists. Missing ones leave
            // that PreRollsRecord field unset.
            EventEntity.AttributesEntity.MediaEntity.PreRollsEntity preRolls = mediaEntity.getPreRolls();
            if (preRolls != null) {
                EventEntity.AttributesEntity.MediaEntity.CutClip cutClip = preRolls.getCutClip();
                if (cutClip != null) {
                    preRollsRecord.setCutClip(cutClip.getLink());
                }
                EventEntity.AttributesEntity.MediaEntity.Live live = preRolls.getLive();
                if (live != null) {
                    preRollsRecord.setLive(live.getLink());
                }
                EventEntity.AttributesEntity.MediaEntity.Download download = preRolls.getDownload();
                if (download != null) {
                    preRollsRecord.setDownload(download.getLink());
                }
                EventEntity.AttributesEntity.MediaEntity.Vod vod = preRolls.getVod();
                if (vod != null) {
                    preRollsRecord.setVod(vod.getLink());
                }
            }
        }
        result.setBannerModel(bannerModel);
        result.setPreRollsRecord(preRollsRecord);
        return result;
    }

    /**
     * Walks the media entity the same way fromServerApi does, but fills Event.Media directly. The
     * vod logo URL is stored as both vod and download, matching the subtitle/iconUrl pair above.
     */
    public static Event.Media fromServerApiToLocal(EventEntity.AttributesEntity.MediaEntity mediaEntity) {
        Event.Media result = new Event.Media();

        Event.Media.Logos logos = new Event.Media.Logos();
        Event.Media.PreRolls preRollsRecord = new Event.Media.PreRolls();
        if(mediaEntity != null) {
            EventEntity.AttributesEntity.LogoEntity logoEntity = mediaEntity.getLogos();
            if (logoEntity != null) {
                EventEntity.AttributesEntity.LogoData cutClip = logoEntity.getCutClip();
                if (cutClip != null) {
                    if(cutClip.getUrls() != null) logos.setCutClip(processLogo(cutClip));
                }
                EventEntity.AttributesEntity.LogoData vod = logoEntity.getVod();
                if (vod != null) {
                    if(vod.getUrls() != null) {
                        String logoUrl = processLogo(vod);
                        logos.setVod(logoUrl);
                        logos.setDownload(logoUrl);
                    }
                }
                EventEntity.AttributesEntity.LogoData live = logoEntity.getLive();
                if (live != null) {
                    if(live.getUrls() != null) logos.setLive(processLogo(live));
                }
            }
            EventEntity.AttributesEntity.MediaEntity.PreRollsEntity preRolls = mediaEntity.getPreRolls();
            if (preRolls != null) {
                EventEntity.AttributesEntity.MediaEntity.CutClip cutClip = preRolls.getCutClip();
                if (cutClip != null) {
                    preRollsRecord.setCutClip(cutClip.getLink());
                }
                EventEntity.AttributesEntity.MediaEntity.Live live = preRolls.getLive();
                if (live != null) {
                    preRollsRecord.setLive(live.getLink());
                }
                EventEntity.AttributesEntity.MediaEntity.Download download = preRolls.getDownload();
                if (download != null) {
                    preRollsRecord.setDownload(download.getLink());
                }
                EventEntity.AttributesEntity.MediaEntity.Vod vod = preRolls.getVod();
                if (vod != null) {
                    preRollsRecord.setVod(vod.getLink());
                }
            }
        }
        result.setLogos(logos);
        result.setPreRolls(preRollsRecord);
        return result;
    }

    /**
     * Used for all three logo kinds despite the parameter name. It prefers the Android rendition
     * URL and falls back to the original URL when the Android entry is null. Callers must ensure
     * getUrls() is non-null.
     */
    private static String processLogo(EventEntity.AttributesEntity.LogoData cutClip) {
        EventEntity.AttributesEntity.LogoParameters logoParameters = cutClip.getUrls().getAndroid();
        String cutClipUrl;
        if(logoParameters != null) {
            cutClipUrl = logoParameters.getUrl();
        } else {
            cutClipUrl = cutClip.getUrls().getOriginal().getUrl();
        }
        return cutClipUrl;
    }

    /**
     * Field mapping: thumbnailUrl becomes cutClip, title becomes live, iconUrl becomes download,
     * and subtitle becomes vod. Pre-roll links copy one to one. A null eventMeta, or null parts of
     * it, leave the matching Logos or PreRolls fields unset.
     */
    public static Event.Media fromModel(EventMeta eventMeta) {
        Event.Media media = new Event.Media();
        Event.Media.Logos mediaMediaLogos = new Event.Media.Logos();
        Event.Media.PreRolls mediaPreRolls = new Event.Media.PreRolls();
        if(eventMeta != null) {
            BannerModel bannerModel = eventMeta.getBannerModel();
            if(bannerModel != null) {
                mediaMediaLogos.setCutClip(bannerModel.getThumbnailUrl());
                mediaMediaLogos.setLive(bannerModel.getTitle());
                mediaMediaLogos.setDownload(bannerModel.getIconUrl());
                mediaMediaLogos.setVod(bannerModel.getSubtitle());
            }
            PreRollsRecord preRollsRecord = eventMeta.getPreRollsRecord();
            if(preRollsRecord != null) {
                mediaPreRolls.setCutClip(preRollsRecord.getCutClip());
                mediaPreRolls.setLive(preRollsRecord.getLive());
                mediaPreRolls.setDownload(preRollsRecord.getDownload());
                mediaPreRolls.setVod(preRollsRecord.getVod());
            }
        }
        media.setLogos(mediaMediaLogos);
        media.setPreRolls(mediaPreRolls);
        return media;
    }

    /**
     * The exact inverse of fromModel. For example, a thumbnailUrl of "a" becomes Logos.cutClip "a"
     * in fromModel, and that comes back here as thumbnailUrl "a".
     */
    public static EventMeta fromLocal(Event.Media media) {
        EventMeta eventMeta = new EventMeta();
        BannerModel bannerModel = new BannerModel();
        PreRollsRecord preRollsRecord = new PreRollsRecord();
        if(media != null) {
            Event.Media.Logos logos = media.getLogos();
            if(logos != null) {
                bannerModel.setThumbnailUrl(logos.getCutClip());
                bannerModel.setTitle(logos.getLive());
                bannerModel.setIconUrl(logos.getDownload());
                bannerModel.setSubtitle(logos.getVod());
            }
            Event.Media.PreRolls preRolls = media.getPreRolls();
            if(preRolls != null) {
                preRollsRecord.setCutClip(preRolls.getCutClip());
                preRollsRecord.setLive(preRolls.getLive());
                preRollsRecord.setDownload(preRolls.getDownload());
                preRollsRecord.setVod(preRolls.getVod());
            }
        }
        eventMeta.setBannerModel(bannerModel);
        eventMeta.setPreRollsRecord(preRollsRecord);
        return eventMeta;
    }
}
