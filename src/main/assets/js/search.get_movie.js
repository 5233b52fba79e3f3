// The film card of a search results page as URL-encoded JSON (no quotes to escape), or "" when
// the page shows none.
(function () {
    var card = document.querySelector('[data-film-title], .entity-search');
    if (!card) return '';
    var text = card.textContent || '';
    var year = card.getAttribute('data-film-year') || ((text.match(/(19|20)\d\d/) || [''])[0]);
    return encodeURIComponent(JSON.stringify({
        title: card.getAttribute('data-film-title') || ((card.querySelector('h2, .title') || card).textContent || '').trim(),
        year: year,
        rating: card.getAttribute('data-film-rating') || '',
        posterUrl: card.getAttribute('data-film-poster') || '',
        kpId: card.getAttribute('data-film-kp-id') || ''
    }));
})();
