/*
 * Builds a complete HTML page that asks the user to pick one of two purchase markets, returned as
 * a single string for an HTML renderer to show. The static entry point reads seven localized
 * strings from the shared Resource singleton and passes them, in a fixed order, to the private
 * page builder. The builder splices those strings into a fixed template of head, CSS and body
 * markup. The CSS holds two stylesheets chosen by media queries, one for landscape or wide screens
 * and one for portrait or narrow screens, each stepping sizes through screen-size bands. Each
 * market choice is a link to a c2s scheme URL whose result query value names the chosen market.
 */
package com.galvivo.iapv4;

import android.content.Context;

import com.galvivo.ui.Resource;

/**
 * Has only static methods and no fields, so nothing needs to be created or set up before
 * getShowPaymentLocalHTMLSource is called; package-private access limits callers to this package.
 */
class IAPWardCatalog {

    /**
     * Appends the whole document to one StringBuilder in document order and returns it. The seven
     * arguments are inserted exactly as given at fixed points, so they are expected to be plain
     * display text. A null argument is appended as the text "null", as StringBuilder does for a
     * null String, rather than failing. Both style blocks must be closed before the title and body
     * are written.
     */
    private static String createHTMLSource(String pageTitle, String line1Text, String line2Text,
                                           String line3Text, String lebiButtonLabel, String googlePlayButtonLabel,
                                           String warningNotice) {
        // Each appended line ends in CRLF; only the closing html tag at the end has none.
        StringBuilder htmlSource = new StringBuilder();
        htmlSource.append("<html lang=\"en\">\r\n");
        htmlSource.append("<head>\r\n");
        htmlSource.append("<meta charset=\"utf-8\" />\r\n");
        // Pins the layout width to the device width at scale 1 and turns off user zoom, so the
        // fixed pixel sizes in the CSS map straight to the screen's CSS pixels and the page cannot
        // be zoomed out of its layout.
        htmlSource.append(
                "<meta name=\"viewport\" content=\"width=device-width; " +
                        "initial-scale=1.0; maximum-scale=1.0; minimum-scale=1.0; user-scalable=no;\" />\r\n");
        // Turns off telephone-number detection so digit runs in the localized text stay plain text
        // instead of becoming dial links.
        htmlSource.append("<meta name=\"format-detection\" content=\"telephone=no\" />\r\n");
        // The first stylesheet applies in landscape orientation or when width to height is at
        // least 13:9. A screen at exactly 13:9, or a landscape screen narrower than 13:9, also
        // matches the portrait query further down. That sheet comes later, so its rules of equal
        // specificity win there.
        htmlSource.append(
                "<style media=\"only screen and (orientation : landscape),(min-aspect-ratio: 13/9)\" >\r\n");
        htmlSource.append("@charset \"utf-8\";\r\n");
        htmlSource.append("\r\n");
        htmlSource.append("/* Examplesoft HIVE Team. ");
        htmlSource.append("Author : Jane Roe 2015-06-12. ");
        htmlSource.append("Edit : Jane Roe 2015-06-12 */\r\n");
        // A root font size of 62.5% makes 1rem equal 10px under the usual 16px browser default, so
        // a 3.4rem headline renders at 34px. The bands below rescale the page by changing only
        // this percentage and the pixel values. Text size adjustment is turned off so the browser
        // does not enlarge text on its own.
        htmlSource.append(
                "html\t{height:100%;-webkit-text-size-adjust:none;font-size:62.5%;}\r\n");
        // The body needs height 100% so that the container's own 100% height resolves against the
        // full viewport. The background image is stretched to the full width, and its height
        // follows the image's aspect ratio.
        htmlSource.append(
                "body\t\t{height:100%;margin:0;padding:0;font-family:HelveticaNeue, sans-serif;background:");
        htmlSource.append(
                "#bd1e00 url('http://static.example/markup/img/2015/iap/l_bg_body.png') no-repeat 0 0;");
        htmlSource.append("background-size:100% auto;}\r\n");
        htmlSource.append("\r\n");
        // The container fills the viewport with border-box sizing, so the large top padding stays
        // inside the 100% height instead of adding to it. That padding leaves room for the check
        // image drawn at the given offset. Position relative makes the container the anchor for
        // the absolutely placed logo and notice.
        htmlSource.append(
                "#HIVEselectshop\t{width:100%;height:100%;position:relative;margin:0;");
        htmlSource.append(
                "padding:228px 0 0;background:url(\'http://static.example/markup/img/2015/iap/l_bg_check.png\') ");
        htmlSource.append(
                "no-repeat 60px 40px;background-size:140px 159px;-webkit-box-sizing:border-box;box-sizing:border-box;}\r\n");
        // The logo heading is a fixed-size box at the top right. Its text is fully transparent, so
        // only the logo background image shows while the text remains in the markup.
        htmlSource.append("#HIVEselectshop h1\t{width:126px;height:22px;position:absolute;");
        htmlSource.append("top:30px;right:30px;margin:0;padding:0;");
        htmlSource.append("color:rgba(0,0,0,0);");
        htmlSource.append(
                "background:url(\'http://static.example/markup/img/2015/iap/logo_hive.png\') no-repeat right top;");
        htmlSource.append("background-size:100% auto;}\r\n");
        // Headline and info text sizes are in rem, so they follow the root font size of each band.
        // Only their margins and side padding are in px, so each band below overrides those
        // values.
        htmlSource.append(
                "#HIVEselectshop h2\t{margin:0 0 14px;padding:0 60px;font-size:3.4rem;font-weight:bold;");
        htmlSource.append("line-height:130%;color:#fff;}\r\n");
        htmlSource.append(
                "#HIVEselectshop .inform\t{margin:0 0 38px;padding:0 60px;font-size:2.6rem;line-height:138%;");
        htmlSource.append("color:#ffa08e;}\r\n");
        // The notice is pinned to the bottom of the container across its full width. Its
        // min-height keeps a visible band even when the notice text is short or empty.
        htmlSource.append(
                "#HIVEselectshop .notice\t{width:100%;min-height:60px;position:absolute;bottom:0;left:0;");
        htmlSource.append("margin:0;padding:16px 60px;font-size:2.0rem;line-height:140%;");
        htmlSource.append(
                "color:#fe8169;background-color:#892310;-webkit-box-sizing:border-box;box-sizing:border-box;}\r\n");
        // In landscape, the button row is indented from the left, and each link is 25% wide,
        // floated left, with a right margin, so both buttons sit side by side from the left. The
        // after rule clears the floats so the row keeps its height.
        htmlSource.append("#HIVEselectshop .select_shop\t{padding:0 0 0 66px;}\r\n");
        htmlSource.append("#HIVEselectshop .select_shop:after\t{content:'';display:block;");
        htmlSource.append("overflow:hidden;clear:both;}\r\n");
        // Setting line-height equal to the box height centres a one-line label vertically. A label
        // that wraps to two lines would overflow the box.
        htmlSource.append(
                "#HIVEselectshop .select_shop a\t{width:25%;height:76px;display:block;float:left;");
        htmlSource.append(
                "margin-right:20px;text-align:center;text-decoration:none;font-weight:bold;font-size:3.2rem;");
        htmlSource.append(
                "line-height:76px;color:#bd1e00;-webkit-border-radius:20px;border-radius:20px;");
        htmlSource.append("background-color:#fff;}\r\n");
        htmlSource.append("\r\n");
        // Landscape bands key on viewport height, the short side. Each band scales the root font
        // and every pixel value by the same factor relative to the base. For this smallest band,
        // 29.29 / 62.5 ≈ 0.469, and the base 228px top padding times 0.469 ≈ 106.8 gives the 106px
        // used here. Heights of 720px and above match no band and keep the base sizes.
        htmlSource.append("@media (max-height:319px)\t{\r\n");
        htmlSource.append("html\t{font-size:29.29%;}\r\n");
        htmlSource.append("\r\n");
        htmlSource.append("#HIVEselectshop\t{padding:106px 0 0;background:url('");
        htmlSource.append(
                "http://static.example/markup/img/2015/iap/l_bg_check.png') no-repeat 28px 18px;");
        htmlSource.append("background-size:65px 74px;}\r\n");
        htmlSource.append("#HIVEselectshop h1\t{width:59px;height:10px;top:14px;right:14px;}\r\n");
        htmlSource.append("#HIVEselectshop h2\t{margin:0 0 6px;padding:0 28px;}\r\n");
        htmlSource.append("#HIVEselectshop .inform\t{margin:0 0 17px;padding:0 28px;}\r\n");
        htmlSource.append("#HIVEselectshop .notice\t{min-height:28px;padding:7px 28px;}\r\n");
        htmlSource.append("#HIVEselectshop .select_shop\t{padding:0 0 0 30px;}\r\n");
        htmlSource.append("#HIVEselectshop .select_shop a\t{height:35px;margin-right:9px;");
        htmlSource.append("line-height:35px;-webkit-border-radius:9px;border-radius:9px;}\r\n");
        htmlSource.append("}\r\n");
        htmlSource.append("\r\n");
        // Band bounds are consecutive whole numbers, such as 320–345 followed by 346–359, so every
        // whole-pixel height selects exactly one band. Here the factor is 31.25 / 62.5 = 0.5, so
        // the 126px logo becomes 63px and the 76px buttons become 38px.
        htmlSource.append("@media (min-height:320px) and (max-height:345px)\t{\r\n");
        htmlSource.append("html\t{font-size:31.25%;}\r\n");
        htmlSource.append("\r\n");
        htmlSource.append("#HIVEselectshop\t{padding:114px 0 0;background:url('");
        htmlSource.append(
                "http://static.example/markup/img/2015/iap/l_bg_check.png') no-repeat 30px 20px;");
        htmlSource.append("background-size:70px 79px;}\r\n");
        htmlSource.append("#HIVEselectshop h1\t{width:63px;height:11px;top:15px;right:15px;}\r\n");
        htmlSource.append("#HIVEselectshop h2\t{margin:0 0 7px;padding:0 30px;}\r\n");
        htmlSource.append("#HIVEselectshop .inform\t{margin:0 0 19px;padding:0 30px;}\r\n");
        htmlSource.append("#HIVEselectshop .notice\t{min-height:30px;padding:8px 30px;}\r\n");
        htmlSource.append("#HIVEselectshop .select_shop\t{padding:0 0 0 33px;}\r\n");
        htmlSource.append("#HIVEselectshop .select_shop a\t{height:38px;margin-right:10px;");
        htmlSource.append("line-height:38px;-webkit-border-radius:10px;border-radius:10px;}\r\n");
        htmlSource.append("}\r\n");
        htmlSource.append("\r\n");
        htmlSource.append("@media (min-height:346px) and (max-height:359px)\t{\r\n");
        htmlSource.append("html\t{font-size:33.78%;}\r\n");
        htmlSource.append("\r\n");
        htmlSource.append("#HIVEselectshop\t{padding:123px 0 0;background:url('");
        htmlSource.append(
                "http://static.example/markup/img/2015/iap/l_bg_check.png') no-repeat 32px 21px;");
        htmlSource.append("background-size:75px 85px;}\r\n");
        htmlSource.append("#HIVEselectshop h1\t{width:68px;height:11px;top:16px;right:16px;}\r\n");
        htmlSource.append("#HIVEselectshop h2\t{margin:0 0 7px;padding:0 32px;}\r\n");
        htmlSource.append("#HIVEselectshop .inform\t{margin:0 0 20px;padding:0 32px;}\r\n");
        htmlSource.append("#HIVEselectshop .notice\t{min-height:32px;padding:8px 32px;}\r\n");
        htmlSource.append("#HIVEselectshop .select_shop\t{padding:0 0 0 35px;}\r\n");
        htmlSource.append("#HIVEselectshop .select_shop a\t{height:41px;margin-right:10px;");
        htmlSource.append("line-height:41px;-webkit-border-radius:10px;border-radius:10px;}\r\n");
        htmlSource.append("}\r\n");
        htmlSource.append("\r\n");
        htmlSource.append("@media (min-height:360px) and (max-height:374px)\t{\r\n");
        htmlSource.append("html\t{font-size:35.15%;}\r\n");
        htmlSource.append("\r\n");
        htmlSource.append("#HIVEselectshop\t{padding:128px 0 0;background:url('");
        htmlSource.append(
                "http://static.example/markup/img/2015/iap/l_bg_check.png') no-repeat 33px 22px;");
        htmlSource.append("background-size:78px 89px;}\r\n");
        htmlSource.append("#HIVEselectshop h1\t{width:70px;height:12px;top:16px;right:16px;}\r\n");
        htmlSource.append("#HIVEselectshop h2\t{margin:0 0 7px;padding:0 33px;}\r\n");
        htmlSource.append("#HIVEselectshop .inform\t{margin:0 0 21px;padding:0 33px;}\r\n");
        htmlSource.append("#HIVEselectshop .notice\t{min-height:33px;padding:9px 33px;}\r\n");
        htmlSource.append("#HIVEselectshop .select_shop\t{padding:0 0 0 37px;}\r\n");
        htmlSource.append("#HIVEselectshop .select_shop a\t{height:42px;margin-right:11px;");
        htmlSource.append("line-height:42px;-webkit-border-radius:11px;border-radius:11px;}\r\n");
        htmlSource.append("}\r\n");
        htmlSource.append("\r\n");
        htmlSource.append("@media (min-height:375px) and (max-height:383px)\t{\r\n");
        htmlSource.append("html\t{font-size:36.62%;}\r\n");
        htmlSource.append("\r\n");
        htmlSource.append("#HIVEselectshop\t{padding:133px 0 0;background:url('");
        htmlSource.append(
                "http://static.example/markup/img/2015/iap/l_bg_check.png') no-repeat 35px 23px;");
        htmlSource.append("background-size:82px 93px;}\r\n");
        htmlSource.append("#HIVEselectshop h1\t{width:73px;height:12px;top:17px;right:17px;}\r\n");
        htmlSource.append("#HIVEselectshop h2\t{margin:0 0 8px;padding:0 35px;}\r\n");
        htmlSource.append("#HIVEselectshop .inform\t{margin:0 0 22px;padding:0 35px;}\r\n");
        htmlSource.append("#HIVEselectshop .notice\t{min-height:35px;padding:9px 35px;}\r\n");
        htmlSource.append("#HIVEselectshop .select_shop\t{padding:0 0 0 38px;}\r\n");
        htmlSource.append("#HIVEselectshop .select_shop a\t{height:44px;margin-right:11px;");
        htmlSource.append("line-height:44px;-webkit-border-radius:11px;border-radius:11px;}\r\n");
        htmlSource.append("}\r\n");
        htmlSource.append("\r\n");
        htmlSource.append("@media (min-height:384px) and (max-height:399px)\t{\r\n");
        htmlSource.append("html\t{font-size:37.5%;}\r\n");
        htmlSource.append("\r\n");
        htmlSource.append("#HIVEselectshop\t{padding:136px 0 0;background:url('");
        htmlSource.append(
                "http://static.example/markup/img/2015/iap/l_bg_check.png') no-repeat 36px 24px;");
        htmlSource.append("background-size:84px 95px;}\r\n");
        htmlSource.append("#HIVEselectshop h1\t{width:75px;height:13px;top:18px;right:18px;}\r\n");
        htmlSource.append("#HIVEselectshop h2\t{margin:0 0 8px;padding:0 36px;}\r\n");
        htmlSource.append("#HIVEselectshop .inform\t{margin:0 0 22px;padding:0 36px;}\r\n");
        htmlSource.append("#HIVEselectshop .notice\t{min-height:36px;padding:9px 36px;}\r\n");
        htmlSource.append("#HIVEselectshop .select_shop\t{padding:0 0 0 39px;}\r\n");
        htmlSource.append("#HIVEselectshop .select_shop a\t{height:45px;margin-right:12px;");
        htmlSource.append("line-height:45px;-webkit-border-radius:12px;border-radius:12px;}\r\n");
        htmlSource.append("}\r\n");
        htmlSource.append("\r\n");
        htmlSource.append("@media (min-height:400px) and (max-height:479px)\t{\r\n");
        htmlSource.append("html\t{font-size:39.06%;}\r\n");
        htmlSource.append("\r\n");
        htmlSource.append("#HIVEselectshop\t{padding:142px 0 0;background:url('");
        htmlSource.append(
                "http://static.example/markup/img/2015/iap/l_bg_check.png') no-repeat 37px 25px;");
        htmlSource.append("background-size:87px 99px;}\r\n");
        htmlSource.append("#HIVEselectshop h1\t{width:78px;height:13px;top:18px;right:18px;}\r\n");
        htmlSource.append("#HIVEselectshop h2\t{margin:0 0 8px;padding:0 37px;}\r\n");
        htmlSource.append("#HIVEselectshop .inform\t{margin:0 0 23px;padding:0 37px;}\r\n");
        htmlSource.append("#HIVEselectshop .notice\t{min-height:37px;padding:10px 37px;}\r\n");
        htmlSource.append("#HIVEselectshop .select_shop\t{padding:0 0 0 41px;}\r\n");
        htmlSource.append("#HIVEselectshop .select_shop a\t{height:47px;margin-right:12px;");
        htmlSource.append("line-height:47px;-webkit-border-radius:12px;border-radius:12px;}\r\n");
        htmlSource.append("}\r\n");
        htmlSource.append("\r\n");
        // In this band the factor is 46.87 / 62.5 ≈ 0.75, so the 228px top padding becomes 171px,
        // the 76px button height becomes 57px, and the 20px corner radius becomes 15px.
        htmlSource.append("@media (min-height:480px) and (max-height:599px)\t{\r\n");
        htmlSource.append("html\t{font-size:46.87%;}\r\n");
        htmlSource.append("\r\n");
        htmlSource.append("#HIVEselectshop\t{padding:171px 0 0;background:url('");
        htmlSource.append(
                "http://static.example/markup/img/2015/iap/l_bg_check.png') no-repeat 45px 30px;");
        htmlSource.append("background-size:105px 119px;}\r\n");
        htmlSource.append("#HIVEselectshop h1\t{width:94px;height:16px;top:22px;right:22px;}\r\n");
        htmlSource.append("#HIVEselectshop h2\t{margin:0 0 10px;padding:0 45px;}\r\n");
        htmlSource.append("#HIVEselectshop .inform\t{margin:0 0 28px;padding:0 45px;}\r\n");
        htmlSource.append("#HIVEselectshop .notice\t{min-height:45px;padding:12px 45px;}\r\n");
        htmlSource.append("#HIVEselectshop .select_shop\t{padding:0 0 0 49px;}\r\n");
        htmlSource.append("#HIVEselectshop .select_shop a\t{height:57px;margin-right:15px;");
        htmlSource.append("line-height:57px;-webkit-border-radius:15px;border-radius:15px;}\r\n");
        htmlSource.append("}\r\n");
        htmlSource.append("\r\n");
        // This is the largest landscape band, with a factor of 58.59 / 62.5 ≈ 0.9375. The 60px
        // image offset becomes 56px, the 140px image width becomes 131px, and 228px becomes 213px.
        htmlSource.append("@media (min-height:600px) and (max-height:719px)\t{\r\n");
        htmlSource.append("html\t{font-size:58.59%;}\r\n");
        htmlSource.append("\r\n");
        htmlSource.append("#HIVEselectshop\t{padding:213px 0 0;background:url('");
        htmlSource.append(
                "http://static.example/markup/img/2015/iap/l_bg_check.png') no-repeat 56px 37px;");
        htmlSource.append("background-size:131px 149px;}\r\n");
        htmlSource.append("#HIVEselectshop h1\t{width:118px;height:20px;top:28px;right:28px;}\r\n");
        htmlSource.append("#HIVEselectshop h2\t{margin:0 0 13px;padding:0 56px;}\r\n");
        htmlSource.append("#HIVEselectshop .inform\t{margin:0 0 35px;padding:0 56px;}\r\n");
        htmlSource.append("#HIVEselectshop .notice\t{min-height:56px;padding:15px 56px;}\r\n");
        htmlSource.append("#HIVEselectshop .select_shop\t{padding:0 0 0 61px;}\r\n");
        htmlSource.append("#HIVEselectshop .select_shop a\t{height:71px;margin-right:18px;");
        htmlSource.append("line-height:71px;-webkit-border-radius:18px;border-radius:18px;}\r\n");
        htmlSource.append("}\r\n");
        // Closes the landscape sheet; the portrait sheet that follows repeats the base rules with
        // its own values.
        htmlSource.append("</style>\r\n");
        // The second stylesheet applies in portrait orientation or when width to height is at most
        // 13:9. Its bands key on width instead, which is the short side in portrait.
        htmlSource.append("<style media=\"only screen and ");
        htmlSource.append(
                "(orientation : portrait),(max-aspect-ratio: 13/9)\" >\r\n");
        htmlSource.append("@charset \"utf-8\";\r\n");
        htmlSource.append("\r\n");
        htmlSource.append("/* Examplesoft HIVE Team. ");
        htmlSource.append("Author : Jane Roe 2015-06-12. ");
        htmlSource.append("Edit : Jane Roe 2015-06-12 */\r\n");
        htmlSource.append("html\t{height:100%;-webkit-text-size-adjust:none;font-size:62.5%;}\r\n");
        htmlSource.append("body\t\t{height:100%;margin:0;padding:0;font-family:");
        htmlSource.append("HelveticaNeue, sans-serif;background:");
        htmlSource.append(
                "#bd1e00 url(\'http://static.example/markup/img/2015/iap/p_bg_body.png\') no-repeat 0 0;");
        htmlSource.append("background-size:100% auto;}\r\n");
        htmlSource.append("\r\n");
        // The portrait base uses a taller 344px top padding and a larger check image than
        // landscape, because the screen has more vertical room above the text.
        htmlSource.append("#HIVEselectshop\t{width:100%;height:100%;position:relative;margin:0;");
        htmlSource.append(
                "padding:344px 0 0;background:url(\'http://static.example/markup/img/2015/iap/p_bg_check.png\') ");
        htmlSource.append(
                "no-repeat 70px 66px;background-size:194px 219px;-webkit-box-sizing:border-box;box-sizing:border-box;}\r\n");
        htmlSource.append("#HIVEselectshop h1\t{width:126px;height:22px;position:absolute;");
        htmlSource.append("top:30px;right:30px;margin:0;padding:0;");
        htmlSource.append("color:rgba(0,0,0,0);");
        htmlSource.append(
                "background:url(\'http://static.example/markup/img/2015/iap/logo_hive.png\') no-repeat right top;");
        htmlSource.append("background-size:100% auto;}\r\n");
        htmlSource.append("#HIVEselectshop h2\t{margin:0 0 16px;padding:0 58px;font-size:3.4rem;font-weight:bold;");
        htmlSource.append("line-height:130%;color:#fff;}\r\n");
        htmlSource.append("#HIVEselectshop .inform\t{margin:0 0 78px;padding:0 58px;font-size:2.6rem;line-height:138%;");
        htmlSource.append("color:#ffa08e;}\r\n");
        htmlSource.append("#HIVEselectshop .notice\t{width:100%;min-height:60px;position:absolute;bottom:0;left:0;");
        htmlSource.append("margin:0;padding:16px 40px;font-size:2.0rem;line-height:140%;");
        htmlSource.append("color:#fe8169;background-color:#892310;-webkit-box-sizing:border-box;box-sizing:border-box;}\r\n");
        // The portrait button row is padded equally on both sides instead of only on the left as
        // in landscape.
        htmlSource.append("#HIVEselectshop .select_shop\t{padding:0 70px;}\r\n");
        htmlSource.append("#HIVEselectshop .select_shop:after\t{content:'';display:block;");
        htmlSource.append("overflow:hidden;clear:both;}\r\n");
        // Each portrait button is 48% wide and has no right margin. The first floats left and the
        // second floats right, which leaves roughly a 4% gap between them.
        htmlSource.append("#HIVEselectshop .select_shop a\t{width:48%;height:76px;display:block;");
        htmlSource.append("text-align:center;text-decoration:none;");
        htmlSource.append("font-weight:bold;font-size:3.2rem;line-height:76px;color:#bd1e00;");
        htmlSource.append("-webkit-border-radius:20px;border-radius:20px;background-color:#fff;}\r\n");
        // These two rules depend on the two market links being the only children of the button
        // row, in this order. Adding or reordering elements there changes which link floats to
        // which side.
        htmlSource.append("#HIVEselectshop .select_shop a:nth-child(1)\t{float:left;}\r\n");
        htmlSource.append("#HIVEselectshop .select_shop a:nth-child(2)\t{float:right;}\r\n");
        htmlSource.append("\r\n");
        // Width bands scale the same way as the height bands. Below 360px wide the factor is 31.25
        // / 62.5 = 0.5, so 344px becomes 172px and the 194 by 219 image becomes 97 by 109 (109.5
        // rounded down). Widths of 640px and above keep the base sizes.
        htmlSource.append("@media (max-width:359px) {\r\n");
        htmlSource.append("html\t{font-size:31.25%;}\r\n");
        htmlSource.append("\r\n");
        htmlSource.append("#HIVEselectshop\t{padding:172px 0 0;background:url(\'");
        htmlSource.append(
                "http://static.example/markup/img/2015/iap/p_bg_check.png\') no-repeat 35px 33px;");
        htmlSource.append("background-size:97px 109px;}\r\n");
        htmlSource.append("#HIVEselectshop h1\t{width:63px;height:11px;top:15px;right:15px;}\r\n");
        htmlSource.append("#HIVEselectshop h2\t{margin:0 0 8px;padding:0 29px;}\r\n");
        htmlSource.append("#HIVEselectshop .inform\t{margin:0 0 39px;padding:0 29px;}\r\n");
        htmlSource.append("#HIVEselectshop .notice\t{min-height:30px;padding:8px 20px;}\r\n");
        htmlSource.append("#HIVEselectshop .select_shop\t{padding:0 35px;}\r\n");
        htmlSource.append("#HIVEselectshop .select_shop a\t{height:38px;line-height:38px;");
        htmlSource.append("-webkit-border-radius:10px;border-radius:10px;}\r\n");
        htmlSource.append("}\r\n");
        htmlSource.append("\r\n");
        htmlSource.append("@media (min-width:360px) and (max-width:413px)    {\r\n");
        htmlSource.append("html\t{font-size:35.16%;}\r\n");
        htmlSource.append("\r\n");
        htmlSource.append("#HIVEselectshop\t{padding:193px 0 0;background:url(\'");
        htmlSource.append(
                "http://static.example/markup/img/2015/iap/p_bg_check.png\') no-repeat 39px 37px;");
        htmlSource.append("background-size:109px 123px;}\r\n");
        htmlSource.append("#HIVEselectshop h1\t{width:70px;height:12px;top:16px;right:16px;}\r\n");
        htmlSource.append("#HIVEselectshop h2\t{margin:0 0 9px;padding:0 32px;}\r\n");
        htmlSource.append("#HIVEselectshop .inform\t{margin:0 0 43px;padding:0 32px;}\r\n");
        htmlSource.append("#HIVEselectshop .notice\t{min-height:33px;padding:9px 22px;}\r\n");
        htmlSource.append("#HIVEselectshop .select_shop\t{padding:0 39px;}\r\n");
        htmlSource.append("#HIVEselectshop .select_shop a\t{height:42px;line-height:42px;");
        htmlSource.append("-webkit-border-radius:11px;border-radius:11px;}\r\n");
        htmlSource.append("}\r\n");
        htmlSource.append("\r\n");
        // Here the factor is 40.43 / 62.5 ≈ 0.647, so 344px × 0.647 ≈ 222.5 gives the 222px top
        // padding, and 76px buttons become 49px.
        htmlSource.append("@media (min-width:414px) and (max-width:479px)    {\r\n");
        htmlSource.append("html\t{font-size:40.43%;}\r\n");
        htmlSource.append("\r\n");
        htmlSource.append("#HIVEselectshop\t{padding:222px 0 0;background:url(\'");
        htmlSource.append(
                "http://static.example/markup/img/2015/iap/p_bg_check.png\') no-repeat 45px 42px;");
        htmlSource.append("background-size:125px 141px;}\r\n");
        htmlSource.append("#HIVEselectshop h1\t{width:81px;height:14px;top:19px;right:19px;}\r\n");
        htmlSource.append("#HIVEselectshop h2\t{margin:0 0 10px;padding:0 37px;}\r\n");
        htmlSource.append("#HIVEselectshop .inform\t{margin:0 0 50px;padding:0 37px;}\r\n");
        htmlSource.append("#HIVEselectshop .notice\t{min-height:38px;padding:10px 25px;}\r\n");
        htmlSource.append("#HIVEselectshop .select_shop\t{padding:0 45px;}\r\n");
        htmlSource.append("#HIVEselectshop .select_shop a\t{height:49px;line-height:49px;");
        htmlSource.append("-webkit-border-radius:12px;border-radius:12px;}\r\n");
        htmlSource.append("}\r\n");
        htmlSource.append("\r\n");
        htmlSource.append("@media (min-width:480px) and (max-width:599px)    {\r\n");
        htmlSource.append("html\t{font-size:46.88%;}\r\n");
        htmlSource.append("\r\n");
        htmlSource.append("#HIVEselectshop\t{padding:258px 0 0;background:url(\'");
        htmlSource.append(
                "http://static.example/markup/img/2015/iap/p_bg_check.png\') no-repeat 52px 49px;");
        htmlSource.append("background-size:145px 164px;}\r\n");
        htmlSource.append("#HIVEselectshop h1\t{width:94px;height:16px;top:22px;right:22px;}\r\n");
        htmlSource.append("#HIVEselectshop h2\t{margin:0 0 12px;padding:0 43px;}\r\n");
        htmlSource.append("#HIVEselectshop .inform\t{margin:0 0 58px;padding:0 43px;}\r\n");
        htmlSource.append("#HIVEselectshop .notice\t{min-height:45px;padding:12px 30px;}\r\n");
        htmlSource.append("#HIVEselectshop .select_shop\t{padding:0 52px;}\r\n");
        htmlSource.append("#HIVEselectshop .select_shop a\t{height:57px;line-height:57px;");
        htmlSource.append("-webkit-border-radius:15px;border-radius:15px;}\r\n");
        htmlSource.append("}\r\n");
        htmlSource.append("\r\n");
        // This is the largest portrait band, with a factor of 58.59 / 62.5 ≈ 0.9375, so 344px
        // becomes 322px and the 70px side padding becomes 65px.
        htmlSource.append("@media (min-width:600px) and (max-width:639px)    {\r\n");
        htmlSource.append("html\t{font-size:58.59%;}\r\n");
        htmlSource.append("\r\n");
        htmlSource.append("#HIVEselectshop\t{padding:322px 0 0;background:url(\'");
        htmlSource.append(
                "http://static.example/markup/img/2015/iap/p_bg_check.png\') no-repeat 65px 61px;");
        htmlSource.append("background-size:181px 205px;}\r\n");
        htmlSource.append("#HIVEselectshop h1\t{width:118px;height:20px;top:28px;right:28px;}\r\n");
        htmlSource.append("#HIVEselectshop h2\t{margin:0 0 15px;padding:0 54px;}\r\n");
        htmlSource.append("#HIVEselectshop .inform\t{margin:0 0 73px;padding:0 54px;}\r\n");
        htmlSource.append("#HIVEselectshop .notice\t{min-height:56px;padding:15px 37px;}\r\n");
        htmlSource.append("#HIVEselectshop .select_shop\t{padding:0 65px;}\r\n");
        htmlSource.append("#HIVEselectshop .select_shop a\t{height:71px;line-height:71px;");
        htmlSource.append("-webkit-border-radius:18px;border-radius:18px;}\r\n");
        htmlSource.append("}\r\n");
        htmlSource.append("</style>\r\n");
        // The title is the first caller-supplied text in the output; everything written before it
        // is fixed.
        htmlSource.append("<title>").append(pageTitle).append("</title>\r\n");
        htmlSource.append("</head>\r\n");
        htmlSource.append("\r\n");
        htmlSource.append("<body>\r\n");
        // Each class and id in the body must match the selectors in both stylesheets above;
        // renaming one side alone drops that element's styling.
        htmlSource.append("<div id=\"HIVEselectshop\">\r\n");
        // Only the transparent logo heading holds fixed text; the other visible text all comes
        // from the arguments.
        htmlSource.append("\t<h1>HIVE</h1>\r\n");
        htmlSource.append("\t<h2>")
                .append(line1Text)
                .append("</h2>\r\n");
        // The second and third text lines are joined with a single space into one paragraph, so
        // they flow as one block rather than as separate lines.
        htmlSource.append("\t<p class=\"inform\">")
                .append(line2Text)
                .append(" ")
                .append(line3Text)
                .append("</p>\r\n");
        htmlSource.append("\t<div class=\"select_shop\">\r\n");
        // Each choice is a plain link; the page runs no script. The chosen market is carried only
        // by the result value, lebi or google, of the URL that the user follows.
        htmlSource.append("\t\t<a href=\"")
                .append("c2s://marketSelectResult?result=lebi")
                .append("\">")
                .append(lebiButtonLabel)
                .append("</a>\r\n");
        // This link must stay the second child of the button row so that the portrait float-right
        // rule applies to it.
        htmlSource.append("\t\t<a href=\"")
                .append("c2s://marketSelectResult?result=google")
                .append("\">")
                .append(googlePlayButtonLabel)
                .append("</a>\r\n");
        htmlSource.append("\t</div>\r\n");
        // The notice is absolutely positioned, so its place in the markup does not affect where it
        // appears; it always sits at the bottom of the container.
        htmlSource.append("\t<p class=\"notice\">")
                .append(warningNotice)
                .append("</p>\r\n");
        htmlSource.append("</div>\r\n");
        htmlSource.append("</body>\r\n");
        htmlSource.append("</html>");
        return htmlSource.toString();
    }

    /**
     * Looks up seven strings by key from the Resource singleton and returns the page built from
     * them. Nothing is cached, so each call builds a new page from the strings the lookups return
     * at that moment.
     */
    protected static String getShowPaymentLocalHTMLSource(Context context) {
        // The title string is used only for the document title; the visible headline comes from
        // the first body line.
        String title = Resource.INSTANCE.getString("hive_iap_market_selection_title");
        String line1 = Resource.INSTANCE.getString("hive_iap_market_selection_body_line1");
        String line2 = Resource.INSTANCE.getString("hive_iap_market_selection_body_line2");
        String line3 = Resource.INSTANCE.getString("hive_iap_market_selection_body_line3");

        // The first label becomes the text of the lebi link and the second the text of the google
        // link, in that order.
        String lebiLabel = Resource.INSTANCE.getString("hive_iap_market_selection_lebi");
        String googlePlayLabel = Resource.INSTANCE.getString("hive_iap_market_selection_googleplay");

        // The warning message fills the notice band pinned to the bottom of the page.
        String warningMsg = Resource.INSTANCE.getString("hive_iap_market_selection_warning_msg");

        // All seven parameters are Strings, so swapping two arguments still compiles but places
        // text in the wrong element; the order must match createHTMLSource's parameter list.
        return createHTMLSource(title, line1, line2, line3, lebiLabel, googlePlayLabel, warningMsg);
    }
}
