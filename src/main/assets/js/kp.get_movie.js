// The film of a film page as URL-encoded JSON, or "" on any other page.
(function () {
    var title = document.querySelector('h1');
    if (!title) return '';
    var match = location.pathname.match(/\/(film|series)\/(\d+)/);
    var year = ((document.body.textContent || '').match(/(19|20)\d\d/) || [''])[0];
    return encodeURIComponent(JSON.stringify({
        title: (title.textContent || '').trim(),
        year: year,
        kpUrl: location.href,
        kpId: match ? match[2] : ''
    }));
})();
