/*
 * The page parser: init_page(url) loads a movie's page and hands the first video address it names
 * (an .m3u8 or .mp4 address) to the app through smit.getUrl(found, address).
 */
function init_page(url) {
    var request = new XMLHttpRequest();
    request.onreadystatechange = function () {
        if (request.readyState == 4) {
            var found = /https?:\/\/[^"'<>\s]+\.(m3u8|mp4)[^"'<>\s]*/.exec(request.responseText || "");
            smit.logCat("parsed " + url + ": " + (found ? found[0] : "no video"));
            smit.getUrl(found != null, found ? found[0] : "");
        }
    };
    request.open("GET", url, true);
    request.send();
}
