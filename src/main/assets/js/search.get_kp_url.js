// The address of the first film page that a search results page links to, or "".
(function () {
    var link = document.querySelector('a[href*="kinopoisk.ru/film/"], a[href*="kinopoisk.ru/series/"]');
    return link ? link.href : '';
})();
