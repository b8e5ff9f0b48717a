// The settings shell's page: one section per route (#/route), talking to the app through zcBridge.
(function () {
  var nextId = 1;
  var waiting = {};
  var settings = {};

  function call(method, params) {
    return new Promise(function (resolve, reject) {
      var id = nextId++;
      waiting[id] = { resolve: resolve, reject: reject };
      zcBridge.call(id, method, JSON.stringify(params || {}));
    });
  }

  window.zcReply = function (id, reply) {
    var w = waiting[id];
    delete waiting[id];
    if (!w) return;
    if (reply.ok) w.resolve(reply.value); else w.reject(reply);
  };

  window.zcEvent = function (name, payload) {
    if (name === 'account' || name === 'signedIn' || name === 'signedOut') refreshAccount();
  };

  window.zcBack = function () {
    if (route() !== '/settings' && history.length > 1) { history.back(); return true; }
    return false;
  };

  function route() { return location.hash ? location.hash.substring(1) : '/settings'; }
  function $(id) { return document.getElementById(id); }
  function say(id, text, error) { var e = $(id); e.textContent = text || ''; e.className = error ? 'error' : ''; }
  function failed(id) { return function (r) { say(id, r && r.message ? r.message : '出错了', true); }; }

  function fill(values) {
    settings = values || {};
    document.querySelectorAll('[data-key]').forEach(function (el) {
      var v = settings[el.dataset.key];
      if (el.type === 'checkbox') el.checked = !!v;
      else if (v !== undefined && v !== null) el.value = v;
    });
  }

  document.querySelectorAll('[data-key]').forEach(function (el) {
    el.addEventListener('change', function () {
      var values = {};
      values[el.dataset.key] = el.type === 'checkbox' ? el.checked : el.type === 'number' ? Number(el.value) : el.value;
      call('settings.set', values).then(fill, function () { call('settings.get').then(fill); });
    });
  });

  function refreshAccount() {
    call('account.profile').then(function (p) {
      say('signin-state', p ? '已登录：' + (p.nickname || p.email || '') : '未登录');
      $('cards-profile').textContent = p ? JSON.stringify(p, null, 2) : '请先登录';
    }, failed('signin-message'));
  }

  function credentials() { return { id: $('signin-id').value, password: $('signin-password').value }; }

  $('signin-login').onclick = function () {
    call('account.login', credentials()).then(function () { say('signin-message', '登录成功'); refreshAccount(); }, failed('signin-message'));
  };
  $('signin-register').onclick = function () {
    var c = credentials();
    call('account.captcha').then(function () { return call('account.captchaVerify'); }).then(function (v) {
      return call('account.register', { email: c.id, password: c.password, captchaVerifyParam: (v && v.param) || '' });
    }).then(function () { say('signin-message', '验证码已发到邮箱'); }, failed('signin-message'));
  };
  $('signin-verify').onclick = function () {
    call('account.verify', { email: $('signin-id').value, code: $('signin-code').value })
      .then(function () { say('signin-message', '登录成功'); refreshAccount(); }, failed('signin-message'));
  };
  $('signin-logout').onclick = function () {
    call('account.logout').then(function () { say('signin-message', '已退出'); refreshAccount(); }, failed('signin-message'));
  };
  $('cards-use').onclick = function () {
    call('account.useCard').then(function () { say('cards-message', '已使用'); refreshAccount(); }, failed('cards-message'));
  };
  $('feedback-send').onclick = function () {
    call('feedback.send', { text: $('feedback-text').value, contact: $('feedback-contact').value, withLog: $('feedback-log').checked, images: [] })
      .then(function () { say('feedback-message', '已发送，谢谢'); }, failed('feedback-message'));
  };
  $('about-check').onclick = function () { call('app.check').then(showAbout); };
  $('back').onclick = function () { if (!window.zcBack()) history.back(); };

  function showAbout() {
    call('app.info').then(function (i) { $('about-info').textContent = JSON.stringify(i, null, 2); });
  }

  function show() {
    var r = route();
    var found = null;
    document.querySelectorAll('section').forEach(function (s) {
      var on = s.dataset.route === r;
      s.className = on ? 'shown' : '';
      if (on) found = s;
    });
    if (!found) { found = document.querySelector('section[data-route="/settings"]'); found.className = 'shown'; }
    $('title').textContent = found.dataset.title;
    document.title = found.dataset.title;
    if (r.indexOf('/settings') === 0) call('settings.get').then(fill);
    if (r === '/user/signin' || r === '/user/cards') refreshAccount();
    if (r === '/user/about') showAbout();
  }

  // --- wordbook, data summary and clear, keyboard preview, licences ---
  function item(text, button, action) {
    var li = document.createElement('li');
    li.textContent = text + ' ';
    var b = document.createElement('button');
    b.type = 'button';
    b.textContent = button;
    b.onclick = action;
    li.appendChild(b);
    return li;
  }

  function showWordbook() {
    call('wordbook.list').then(function (words) {
      var list = $('wordbook-list');
      list.textContent = words.length ? '' : '生词本是空的';
      words.forEach(function (w) {
        list.appendChild(item(w.day + ' ' + w.zh + ' ' + w.py + ' ' + w.gloss + (w.known ? ' ✓' : ''), '朗读',
          function () { call('wordbook.speak', { text: w.gloss, lang: w.lang }); }));
      });
    });
  }

  function showData() {
    call('data.summary').then(function (d) { say('data-summary', '常用表情记录 ' + d.emojiUsage + ' 个'); }, failed('data-summary'));
  }
  $('data-clear').onclick = function () { call('data.clear').then(showData, failed('data-summary')); };

  $('preview-show').onclick = function () { call('preview.show').catch(failed('preview-message')); };
  $('preview-adjust').onclick = function () {
    call('preview.show').then(function () { return call('preview.adjust'); }).catch(failed('preview-message'));
  };
  $('preview-hide').onclick = function () { call('preview.hide'); };
  var eventBeforePreview = window.zcEvent;
  window.zcEvent = function (name, payload) {
    eventBeforePreview(name, payload);
    if (name === 'preview.height') say('preview-message', '键盘高 ' + Math.round(payload.height) + 'dp');
    if (name === 'preview.adjusted') {
      say('preview-message', payload.saved ? '键盘高度已保存' : '没有改动');
      call('settings.get').then(fill);
    }
  };

  function showLicenses() {
    call('app.licenses').then(function (list) {
      var box = $('licenses');
      box.textContent = '';
      list.forEach(function (l) {
        var d = document.createElement('details');
        var s = document.createElement('summary');
        var pre = document.createElement('pre');
        s.textContent = l.name;
        pre.textContent = l.text;
        d.appendChild(s);
        d.appendChild(pre);
        box.appendChild(d);
      });
    });
  }

  function showDataRoutes() {
    var r = route();
    if (r === '/settings') { showWordbook(); showData(); } else call('preview.hide');
    if (r === '/user/about') showLicenses();
  }
  window.addEventListener('hashchange', showDataRoutes);
  showDataRoutes();
  // --- end of wordbook, data, preview, licences ---

  window.addEventListener('hashchange', show);
  show();
})();
