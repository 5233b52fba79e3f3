// The answer of the image-search results page: the film it recognised ({"title", "year", ...}),
// or the image's tags and the titles of the sites that show it.
(function () {
    function texts(selector) {
        var out = [];
        document.querySelectorAll(selector).forEach(function (node) {
            var text = (node.textContent || '').trim();
            if (text && out.indexOf(text) === -1) out.push(text);
        });
        return out;
    }
    var film = document.querySelector('[data-film-title]');
    if (film) {
        return {
            title: film.getAttribute('data-film-title'),
            originalTitle: film.getAttribute('data-film-original-title') || '',
            year: film.getAttribute('data-film-year') || '',
            posterUrl: film.getAttribute('data-film-poster') || '',
            kpId: film.getAttribute('data-film-kp-id') || ''
        };
    }
    return { tags: texts('.CbirTags a, .Tags a'), siteTitles: texts('.CbirSites-ItemTitle, .CbirSites a') };
})();
