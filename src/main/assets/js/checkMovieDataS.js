// Run by the old main screen on the results page of one tag: a film card found there is handed to
// JSI.addFoundMovie as {"title", "year"}; without one the next tag is searched.
(function () {
    var card = document.querySelector('.entity-search, .Entity, [data-film-title]');
    if (!card) {
        JSI.loadNextTag();
        return;
    }
    var title = (card.getAttribute('data-film-title') ||
        (card.querySelector('h2, .title') || card).textContent || '').trim();
    var year = card.getAttribute('data-film-year') || '';
    if (!year) {
        var match = (card.textContent || '').match(/(19|20)\d\d/);
        if (match) year = match[0];
    }
    if (title) JSI.addFoundMovie(JSON.stringify({ title: title, year: year }));
    else JSI.loadNextTag();
})();
