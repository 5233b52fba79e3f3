// Opens the image-search page's file chooser; the app answers it with the cropped image.
// A page without an upload button reports the failure through the Android bridge.
(function () {
    var input = document.querySelector('input[type=file]');
    if (!input) {
        Android.onUploadClickError();
        return;
    }
    input.click();
})();
